/*
 * Holds shared names and codes. The String constants name request parameters, response fields and
 * stored settings. The int constants hold codes for error levels, tip types, two type values,
 * bottom navigation and home page styles. As interface fields, all of them are implicitly public,
 * static and final, so a class can implement the interface to use them unqualified or can read
 * them as Constants.X. Many key strings equal their constant names, and several, such as Avatar,
 * CustomerId and OnlineMark, match field names in LoginResponse.DataResult.
 */
package org.welvelix.util;

public interface Constants {
    final static String key = "YOUR_API_KEY";


    //新闻分类排序参数
    final static String CLASSIFICATIONID = "ClassificationId";
    final static String SortCode = "SortCode";
    final static String Sidx = "Sidx";
    final static String Sord = "Sord";
    final static String SearchParam = "SearchParam";
    /**
     * The two codes below are int values, not keys; only ErrorLevel itself is a name.
     */
    final static String ErrorLevel = "ErrorLevel";
    final static int ErrorLevel_4001 = 4001;   //登录信息失效
    final static int ErrorLevel_4002 = 4002;   //Machine 和device参数有异常

    //全局的系统皮肤
    final static String APPSkinId = "APPSkinId";

    //商家的logo地址
    final static String SkinLogoUrl = "SkinLogoUrl";

    //商家的名称
    final static String SkinName = "SkinName";

    /**
     * LOGIN_NAME through SEARCH_TYPE use lower-case, underscore-separated strings, so they are
     * separate keys from LoginName and LoginPwd further down, which hold "LoginName" and
     * "LoginPwd".
     */
    final static String LOGIN_NAME = "login_name";
    final static String LOGIN_PWD = "login_pwd";
    final static String COMMON_DATA = "common_data";
    final static String DATA = "data";
    final static String SEARCH_KEY = "search_key";
    final static String SEARCH_TYPE = "search_type";
    final static String MAINSTONEMARK = "MainStoneMark";
    /**
     * ONLINEMARK and OnlineMark hold the same string, so either name reads and writes the same
     * entry; the same holds for USERID and UserId.
     */
    final static String ONLINEMARK = "OnlineMark";
    final static String OnlineMark = "OnlineMark";
    final static String SIGN = "Sign";
    final static String USER_INFO = "user_info";
    final static String USERID = "UserId";


    /**
     * PRODUCT_ID is "productId" while PRODUCT_Int_ID is "ProductIntId"; the different case and
     * wording make them separate keys.
     */
    final static String PRODUCT_ID = "productId";
    //添加商品成功，订单的id
    final static String AddOrderSuccess = "addOrderSuccess";
    final static String PRODUCT_Int_ID = "ProductIntId";
    final static String PRODUCT_GOODSNO = "product_goodsno";
    final static String PRODUCT_GOODSIMG = "product_goodsimg";
    final static String PRODUCT_TITLE = "product_title";
    final static String TIME = "Time";

    final static String CategoryId = "CategoryId";

    final static String LoginName = "LoginName";
    final static String LoginPwd = "LoginPwd";
    final static String DEVICE = "Device";
    final static String Machine = "Machine";
    final static String EnCode = "EnCode";

    final static String ShopNewsList = "ShopNewsList";
    final static String WechatShopUrl = "WechatShopUrl";
    final static String PRICEMECHANISMID = "PriceMechanismIds";

    //用户信息相关
    final static String Token = "Token";
    /**
     * Avatar, Nickname, UserId and UserName share their names with String fields of
     * LoginResponse.DataResult, as Token above does.
     */
    final static String Avatar = "Avatar";
    final static String Nickname = "Nickname";
    final static String UserId = "UserId";
    final static String UserName = "UserName";
    final static String DefaultAvatar = "DefaultAvatar";
    final static String DefaultName = "DefaultName";

    /**
     * TotalAmountsOrderPrice and TotalPreOrdersDepositPrice start lower-case in their strings.
     * Sex, ExpireTime, ParentId, CreateDate and StoreAddress match LoginResponse.DataResult field
     * names, where Sex is an int and ExpireTime a Long.
     */
    final static String CATEGORYITEMID = "CategoryItemId";
    final static String TotalAmountsOrderPrice = "totalAmountsOrderPrice";
    final static String TotalPreOrdersDepositPrice = "totalPreOrdersDepositPrice";
    final static String Sex = "Sex";
    final static String ExpireTime = "ExpireTime";
    final static String ParentId = "ParentId";
    final static String CreateDate = "CreateDate";
    final static String UseMode = "UseMode";
    final static String StoreAddress = "StoreAddress";

    //主题相关文本定制
    final static String DefaultSearch = "DefaultSearch";
    final static String GlobalColor = "GlobalColor";
    final static String FontColor = "FontColor";
    final static String GlobalBackground = "GlobalBackground";
    final static String DefalutCity = "DefalutCity";
    final static String DefaultAddress = "DefaultAddress";
    final static String DefaultCounty = "DefaultCounty";
    final static String DefaultTel = "DefaultTel";
    final static String DefaultMobile = "DefaultMobile";
    final static String DefaultTaskDescription = "DefaultTaskDescription";
    final static String DefaultStreet = "DefaultStreet";
    final static String DefaultProvince = "DefaultProvince";
    final static String DefaultWechat = "DefaultWechat";
    final static String OrderRenZhengTips = "OrderRenZhengTips";
    final static String AddCartRenZhengTips = "AddCartRenZhengTips";
    final static String AddPlusRenZhengTips = "AddPlusRenZhengTips";
    /**
     * The tip-type pair and the SX/XQ pair both use 1 and 2, so an int alone cannot tell which
     * family it belongs to; the caller must know which pair applies.
     */
    final static int SHOPTIPSTYPE_DEFAULT = 1;
    final static int SHOPTIPSTYPE_FLOD = 2;
    final static int SX_TYPE = 1;
    final static int XQ_TYPE = 2;
    /**
     * BrandADNote, InformationMark, PlusMark, CheckMark, ShowGoldWeightMark, BrandName and
     * CustomerId are field names in LoginResponse.DataResult; CustomerUpMark is not.
     */
    final static String BrandADNote = "BrandADNote";
    final static String CustomerUpMark = "CustomerUpMark";
    final static String InformationMark = "InformationMark";
    final static String PlusMark = "PlusMark";
    final static String CheckMark = "CheckMark";
    final static String ShowGoldWeightMark = "ShowGoldWeightMark";
    final static String BrandName = "BrandName";
    final static String CustomerId = "CustomerId";

    //商城收藏的分享地址
    final static String ProductShareUrl = "ProductShareUrl";
    final static String PayMentOrderTime = "PayMentOrderTime";


    /**
     * These keys are for link and URL settings, and each string is identical to its constant name,
     * so changing a string changes the key itself.
     */
    final static String HowToCashWithdrawal = "HowToCashWithdrawal";
    final static String CustomerServiceLink = "CustomerServiceLink";
    final static String CashWithdrawalLink = "CashWithdrawalLink";
    final static String ShopExtentionLink = "ShopExtentionLink";
    final static String ShopGoldPriceLink = "ShopGoldPriceLink";
    final static String HomeFindLink = "HomeFindLink";
    final static String ShopSubsidyLink = "ShopSubsidyLink";
    final static String MyFeedbackLink = "MyFeedbackLink";
    final static String ShopSpecialLink = "ShopSpecialLink";
    final static String ExtensionRegLink = "ExtensionRegLink";
    final static String ShopOrderLink = "ShopOrderLink";
    final static String SecretKeyManage = "SecretKeyManage";
    final static String MyTeamLink = "MyTeamLink";
    final static String MyBenefitsLink = "MyBenefitsLink";
    final static String ProductDetailTop = "ProductDetailTop";  //商城商品详情页 面是够有置顶特权
    final static String ProductEndInsurance = "ProductEndInsurance";  //商城商品详情页 售后保障
    final static String WxRegSharpLogo = "WxRegSharpLogo";
    final static String SaleMallLink = "SaleMallLink";

    final static String RegAgreementLink = "RegAgreementLink";
    final static String SettingLink = "SettingLink";
    final static String TopNewProductLink = "TopNewProductLink";
    final static String QuestionUrl = "QuestionUrl";
    final static String ConversionOrderTime = "ConversionOrderTime";
    final static String NoviceCourseLink = "NoviceCourseLink";
    final static String ActivityImg = "ActivityImg";
    final static String ActivityUrl = "ActivityUrl";
    final static String ActivityName = "ActivityName";
    final static String PlusActivityUrl = "PlusActivityUrl";
    final static String CanShareUrl = "CanShareUrl";
    final static String CanToCashWithdrawalUrl = "CanToCashWithdrawalUrl";
    final static String WaitToCashWithdrawalUrl = "WaitToCashWithdrawalUrl";
    final static String VERID = "VerId";
    final static String OrderCloseEndTime = "OrderCloseEndTime";
    final static String OrderCloseStartTime = "OrderCloseStartTime";
    final static String AppDownLoad = "AppDownLoad";
    //订单类型
    final static String OrderYJType = "orderYjType";

    final static String AssociateMark = "AssociateMark";
    final static String AssociateMarkLink = "AssociateMarkLink";

    /**
     * SystemMark, EnabledMark and Attributes are also LoginResponse.DataResult field names;
     * APP_Theme and CART_IDS use strings that start lower-case.
     */
    final static String SystemMark = "SystemMark";
    final static String EnabledMark = "EnabledMark";
    final static String ShopVPUrl = "ShopVPUrl";
    final static String APP_Theme = "app_theme";
    final static String Attributes = "Attributes";
    final static String Note = "Note";
    final static String CART_IDS = "cartIds";

    /**
     * Navigation codes 1 and 2 overlap the home style codes, so each int has meaning only
     * alongside the setting it belongs to.
     */
    final static int NAVIGATIONTYPE_DEFAULT = 1;  //默认底部导航状态
    final static int NAVIGATIONTYPE_SCROLL = 2;   //收缩折叠底部功能

    /**
     * Home style codes run from 1 to 4 with no gap; any other value matches none of them.
     */
    final static int HOME_STYLE_CODE_DEFAULT = 1;  //默认首页样式
    final static int HOME_STYLE_CODE_TB = 2;   //仿淘宝首页样式
    final static int HOME_STYLE_CODE_JD = 3;       //仿京东首页样式
    final static int HOME_STYLE_CODE_PP = 4;       //仿PP首页样式


}
