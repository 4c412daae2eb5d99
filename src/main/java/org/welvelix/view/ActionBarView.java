/*
 * Builds a top bar in code inside a RelativeLayout: a back area on the left that finishes the host
 * activity, a container on the right, and in the centre either a title or a rounded search box,
 * chosen once from the searchBox attribute. The constructor reads XML attributes into fields,
 * builds the child views from them, applies title, icon and gradient, then makes the status bar
 * transparent and pads the bar down by its height. onMeasure sizes the bar to screen width and bar
 * height plus status bar. Most setters quietly skip when their view was not built for the chosen
 * mode.
 */
package org.welvelix.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import org.welvelix.R;
import org.welvelix.util.Util;
import org.welvelix.util.TintDrawableUtil;

public class ActionBarView extends LinearLayout {
    private RelativeLayout rootView;//容器布局
    private TextView title;//标题
    private LinearLayout titleContentView;//title内容布局
    public LinearLayout layBack;//返回布局
    public ImageView back;//返回按钮
    private int titleColor = Color.BLACK;//标题颜色
    private LinearLayout layEditView;//添加的输入布局
    public TextView editText;//选择输入类型,显示的文字
    private EditText editTextInput;//可输入的文字
    private ImageView imSearch;//输入框的搜索按钮
    private ImageView im_left;//输入框左边的图标
    private boolean isBackEnable = true;//是否可以返回图标
    private String strTitle;//标题文字
    private boolean isDefaultRightViewEnable = false;//是否显示右边默认的view
    private TextView defaultRightView;//右边默认的点击view
    /**
     * Field initializers run right after the View super constructor returns, so getResources() and
     * dpToPx already have a context here; initAttr then overwrites these defaults for any
     * attribute set in XML.
     */
    private int defaultRightViewTextColor = getResources().getColor(R.color.black);//默认右边view的颜色
    private int defaultRightViewTextSize = 16;//默认右边字体的大小
    private String defaultRightViewText;//右边文字
    private int backIcon = R.mipmap.back;//返回图标资源id
    /**
     * Held as a resource id, not a colour: the backIconColor attribute is read with getResourceId,
     * and the value goes unchanged to TintDrawableUtil.
     */
    private int backIconColor = R.color.black;//返回图标颜色
    private LinearLayout linearLayout;//右边容器布局
    private int startColor = getResources().getColor(R.color.white);//渐变起始颜色
    private int endColor = getResources().getColor(R.color.white);//渐变终止颜色
    /**
     * Pixel height of the content row, not counting the status bar.
     */
    private int actionHeight = dpToPx(50);//布局bar的默认高度
    private boolean isSupportEditView = false;//是否支持输入框
    private String editTextHint = "请输入关键字";//输入框默认提示的字
    private int editTextColor = getResources().getColor(R.color.black);//输入框文字的颜色

    private boolean isSupportInput = false;//添加的输入框可输入吗
    /**
     * Zero means no left icon is added to the search box.
     */
    private int ImInputLeftIcon = 0;//可输入框左边的图标
    public ActionBarView(Context context) {
        this(context,null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ActionBarView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        initAttr(context, attrs, defStyleAttr);
        init(Util.getAppCompatActivity(getContext()));
    }
    private void initAttr(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The index loop below visits only attributes actually present in XML, so absent ones keep
        // their field defaults rather than the fallback values passed to the getters.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ActionBarView, 0, defStyleAttr);
        int cot=ta.getIndexCount();
        for(int i=0;i<cot;i++){
            int index=ta.getIndex(i);
            if(index==R.styleable.ActionBarView_barTitle){
                this.strTitle=ta.getString(index);
            }else if(index==R.styleable.ActionBarView_barTitleColor){
                this.titleColor=ta.getColor(index,Color.BLACK);
            }else if(index==R.styleable.ActionBarView_backEnable){
                this.isBackEnable=ta.getBoolean(index,true);
            }else if(index==R.styleable.ActionBarView_showRightView){
                this.isDefaultRightViewEnable=ta.getBoolean(index,false);
            }else if(index==R.styleable.ActionBarView_rightText){
                this.defaultRightViewText=ta.getString(index);
            }else if(index==R.styleable.ActionBarView_rightTextColor){
                this.defaultRightViewTextColor=ta.getColor(index,0);
            }else if(index==R.styleable.ActionBarView_rightTextSize){
                // Read as a plain integer and later passed to TextView.setTextSize, so the unit is
                // sp.
                this.defaultRightViewTextSize=ta.getInt(index,16);
            }else if(index==R.styleable.ActionBarView_backIcon){
                this.backIcon=ta.getResourceId(index,0);
            }else if(index==R.styleable.ActionBarView_startColor){
                this.startColor=ta.getColor(index,0);
            }else if(index==R.styleable.ActionBarView_endColor){
                this.endColor=ta.getColor(index,0);
            }else if(index==R.styleable.ActionBarView_barHeight){
                // Dp converted to pixels once, here; e.g. 56 becomes 168px at density 3.
                this.actionHeight=dpToPx(ta.getInt(index,0));
            }else if(index==R.styleable.ActionBarView_backIconColor){
                this.backIconColor=ta.getResourceId(index,0);
            }else if(index==R.styleable.ActionBarView_searchBox){
                this.isSupportEditView=ta.getBoolean(index,false);
            }else if(index==R.styleable.ActionBarView_searchHint){
                this.editTextHint=ta.getString(index);
            }else if(index==R.styleable.ActionBarView_searchEditable){
                this.isSupportInput=ta.getBoolean(index,false);
            }else if(index==R.styleable.ActionBarView_inputLeftIcon){
                ImInputLeftIcon=ta.getResourceId(index,0);
            }
        }
        ta.recycle();
        // initView must run before initData, which writes into the views it creates; in search
        // mode no title view exists, so setTitle and setTitleColor do nothing.
        initView(context);
        initData();
    }

    private void initData() {
        back.setVisibility(isBackEnable?VISIBLE:GONE);
        setTitle(strTitle);//标题文字
        setTitleColor(titleColor);//标题颜色
        setBackIcon(backIcon);
        // This tinted drawable replaces the one just set, so the visible back icon is backIcon
        // tinted by backIconColor.
        setBackIconColor(backIconColor);//返回图标颜色
        // With neither colour attribute set both ends are white, giving a plain white bar.
        setBackground(startColor,endColor);
    }

    /**
     * 设置是否可以返回
     * @param backEnable
     */
    public void setBackEnable(boolean backEnable)
    {
        isBackEnable=backEnable;
        // Only the icon is hidden; the 50dp back area stays in place, and its click handler checks
        // isBackEnable, so taps there do nothing while disabled.
        back.setVisibility(isBackEnable?VISIBLE:GONE);
    }

    /**
     * 获取标题view
     * @return
     */
    public TextView getTitle() {
        return title;
    }

    /**
     * 设置标题大小
     * @param size
     */
    public void setTitleTextSize(int size){
        // Size in sp; title is null in search mode, so call this only on a title bar.
        title.setTextSize(size);
    }
    /**
     * 设置布局的背景
     * @param backgroundResource
     */
    public void setBackground(@DrawableRes int backgroundResource) {
        setBackgroundResource(backgroundResource);
    }

    /**
     * 设置布局的背景(定义渐变色)
     * @param startColor
     * @param endColor
     */
    public void setBackground(@ColorInt final int startColor, @ColorInt final int endColor) {
        // GradientDrawable's default orientation is top to bottom, so startColor sits at the top
        // edge, which is inside the status bar padding.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColors(new int[]{startColor,endColor});
        // This is View.setBackground(Drawable), not one of the int overloads above.
        setBackground(drawable);
    }

    /**
     * 设置返回图标
     * @param resId
     */
    private void setBackIcon(@DrawableRes int resId) {
        if (back != null) {
            back.setImageResource(resId);
        }
    }


    /**
     * 设置标题颜色
     * @param titleTextColor
     */
    public void setTitleColor(@ColorInt int titleTextColor) {
        if (title != null) {
            title.setTextColor(titleTextColor);
        }
    }
    /**
     * 设置titleContentView的左、右距离
     */
    public void titleContentMargin(int left) {
        if (titleContentView != null) {
            // The title container was added with RelativeLayout.LayoutParams, which extend
            // MarginLayoutParams, so the cast holds; both sides get the same pixel value.
            LinearLayout.MarginLayoutParams layoutParams = (MarginLayoutParams) this.titleContentView.getLayoutParams();
            layoutParams.rightMargin=left;
            layoutParams.leftMargin=left;
            this.titleContentView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置返回图标颜色
     * @param color
     */
    public void setBackIconColor(int color)
    {
        // Tints the drawable named by the backIcon field and replaces whatever image the back
        // button showed; back must already exist, so this works only after initView.
        Drawable tintedIcon=TintDrawableUtil.GetTintDrawable(getContext(),backIcon,color);
        this.back.setImageDrawable(tintedIcon);
    }

    /**
     * 右边默认的view
     */
    private void defaultRightView() {
        // Built only when showRightView is true, else getDefaultRightView returns null. It becomes
        // the first child of the right container, so views passed to addRight later line up to its
        // right.
        if (isDefaultRightViewEnable) {
            defaultRightView = new TextView(getContext());
            defaultRightView.setGravity(Gravity.CENTER);
            defaultRightView.setTextSize(18);
            defaultRightView.setPadding(dpToPx(10),0,dpToPx(10),0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
            linearLayout.addView(defaultRightView,layoutParams);
            defaultRightView.setTextColor(defaultRightViewTextColor);
            defaultRightView.setText(defaultRightViewText);
            // The final size is the rightTextSize attribute in sp, 16 if unset.
            defaultRightView.setTextSize(defaultRightViewTextSize);
        }
    }

    /**
     * 获取右边默认的view
     * @return
     */
    public TextView getDefaultRightView() {
        return defaultRightView;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The status bar height is added because init pads the top by that amount; e.g. a 150px
        // bar with a 72px status bar measures 222px, leaving 150px for the content row. Below
        // KitKat there is no padding and no extra height.
        layoutParams.height = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? (actionHeight + getStatusBarHeight(getContext())) : actionHeight;
        // Width is always the screen width, whatever the parent offers.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        // Measured at these sizes in this pass; the params are only updated in place, because
        // setLayoutParams here would request another layout on every pass.
        super.onMeasure(MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY));
    }

    private void initView(Context context) {
        // A RelativeLayout lets the back area, centre view and right container overlap, each
        // placed by its own rules.
        rootView=new RelativeLayout(context);
        rootView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, actionHeight);
        addView(rootView,layoutParams);
        addLeftView(context);
        // The right container must exist before defaultRightView adds into it; the centre view is
        // added after both, so it is drawn above them where they overlap.
        addRightView(context);
        // Title and search box exclude each other: whichever is not built stays null for the life
        // of the view.
        if(!isSupportEditView) {
            addTitleView(context);
        }else {
            addEditView(context);
        }
        defaultRightView();
    }
    /**
     * 设置输入框的提示文字
     */
    public void setEditHintText(String text)
    {
        if(editText!=null) {
            // Only the tap-only text view takes this hint; in editable mode editText is null and
            // nothing happens.
            editText.setHint(text);
        }
    }

    /**
     * 设置输入框左边图标的点击监听
     */
    public void setImLeftListener(OnClickListener listener)
    {
        if(im_left!=null) {
            im_left.setOnClickListener(listener);
        }
    }

    /**
     * 设置输入框左边的图标大小
     * @param dp
     */
    public void setLeftIconSize(int dp)
    {
        if(im_left!=null) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) im_left.getLayoutParams();
            // im_left was added with LinearLayout.LayoutParams, so the cast holds; the icon
            // becomes square, e.g. 24 gives 24dp by 24dp, with a fixed 10dp left margin.
            layoutParams.width=layoutParams.height=dpToPx(dp);
            layoutParams.leftMargin=dpToPx(10);
            im_left.setLayoutParams(layoutParams);
        }
    }

    /**
     *  是否让输入框的搜索图标显示
     */
    public void showImSearchIcon(int show)
    {
        if(imSearch!=null) {
            // Expects a View visibility constant: VISIBLE, INVISIBLE or GONE.
            imSearch.setVisibility(show);
        }
    }

    /**
     * 设置输入框的文字内容
     * @param text
     */
    public void setEditTextInput(String text)
    {
        if(editTextInput!=null) {
            editTextInput.setText(text);
            if(!TextUtils.isEmpty(text)) {
                // Puts the cursor after the last character, e.g. at 5 for "hello"; skipped for
                // null or empty text.
                editTextInput.setSelection(text.length());
            }
        }
        if(editText!=null)
        {
            // In tap-only mode the text is shown as the hint, so it takes hint styling rather than
            // the text colour.
            editText.setHint(text);
        }
    }

    /**
     * 设置添加的searchView,距离右边的距离
     * @param right
     */
    public void measureSearchView(int right) {
        // Requires search mode; layEditView is null otherwise and this throws.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layEditView.getLayoutParams();
        // rootView gets no id in this class, so getId() returns View.NO_ID, -1, the same value as
        // RelativeLayout.TRUE, which switches the rule on.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,rootView.getId());
        // The 55dp left margin replaces the 60dp set in addEditView; the right margin is taken in
        // raw pixels.
        layoutParams.leftMargin=dpToPx(55);
        layoutParams.rightMargin=right;
        layEditView.setLayoutParams(layoutParams);
    }
    private void addEditView(Context context) {
        layEditView=new LinearLayout(getContext());
        layEditView.setGravity(Gravity.CENTER_VERTICAL);
        // As wide as the parent, then narrowed by the 60dp side margins set below.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(layEditView, layoutParams);


        GradientDrawable dra=new GradientDrawable();
        dra.setColor(getResources().getColor(R.color.pageColor));
        // Eight values are the x and y radii of the four corners, 25dp each, on a box 35dp tall.
        dra.setCornerRadii(new float[]{dpToPx(25),dpToPx(25),dpToPx(25),dpToPx(25),dpToPx(25),dpToPx(25),dpToPx(25),dpToPx(25)});
        layEditView.setBackground(dra);
        //内容布局属性设置
        MarginLayoutParams marginParams = (MarginLayoutParams) layEditView.getLayoutParams();
        marginParams.leftMargin=dpToPx(60);
        marginParams.rightMargin=dpToPx(60);
        marginParams.height=dpToPx(35);

//添加输入框左边的图标
        if(ImInputLeftIcon!=0) {
            im_left=new ImageView(getContext());
            im_left.setImageResource(ImInputLeftIcon);//图标
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dpToPx(30),LayoutParams.MATCH_PARENT);
            layEditView.addView(im_left, iconParams);
        }
//是否能输入文字的输入框view
        if (isSupportInput) {
            editTextInput=new EditText(context);
            editTextInput.setPadding(dpToPx(10),0,dpToPx(10),0);
            editTextInput.setSingleLine(true);
            editTextInput.setHint(editTextHint);//提示的字
            editTextInput.setGravity(Gravity.CENTER_VERTICAL);
            editTextInput.setBackground(null);//去掉下划线
            editTextInput.setTextSize(14);
            editTextInput.setTextColor(editTextColor);//字的颜色
            editTextInput.setGravity(Gravity.CENTER_VERTICAL);
            // Makes the keyboard show a search action, handled by the editor action listener
            // below.
            editTextInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            editTextInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (onAddTextInputListener == null) {
                        return;
                    }
                    // Reports the trimmed text after every edit, read from the field rather than
                    // s; e.g. typing a space after "tea" reports "tea" again.
                    onAddTextInputListener.onChangeInputText(editTextInput.getText().toString().trim().toString());//字改变后的回调
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1.0f);
            layEditView.addView(editTextInput, inputParams);

            editTextInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning true consumes the search action even for blank input; only
                    // non-blank trimmed text reaches onClickChangeInput.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String key= editTextInput.getText().toString().trim();//获取点击键盘的搜索按钮,输入框的数据
                       if(!TextUtils.isEmpty(key)) {//不为空的时候
                           if (onAddTextInputListener != null) {
                               onAddTextInputListener.onClickChangeInput(key+"");//搜索后的回调
                           }
                       }
                        return true;
                    }
                    return false;
                }
            });
        } else {
//            点击不能输入的输入框view
            editText = new TextView(context);
            // Tap-only mode uses a plain TextView, which takes no typing; setOnSearchListener
            // gives it and the search icon one click listener.
            editText.setPadding(dpToPx(10),0,dpToPx(10),0);
            editText.setSingleLine(true);
            editText.setHint(editTextHint);
            editText.setGravity(Gravity.CENTER_VERTICAL);
            editText.setBackground(null);//去掉下划线
            editText.setTextSize(14);
            editText.setTextColor(editTextColor);//字的颜色
            editText.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1.0f);
            layEditView.addView(editText, inputParams);
        }
//添加输入框右边的搜索图标
        {
            imSearch = new ImageView(getContext());
            // Added without layout params, so it gets LinearLayout's wrap-content defaults, held
            // to at least 50dp wide.
            imSearch.setMinimumWidth(dpToPx(50));//最小宽度
            imSearch.setImageResource(R.mipmap.search);
            layEditView.addView(imSearch);
        }

    }

    /**
     * One listener at most; a later addTextInputListener replaces it. Only the editable input
     * calls it, so in tap-only mode it never fires.
     */
    private OnAddTextInputListener onAddTextInputListener;//定义接口
    /**
     * onChangeInputText gets the trimmed text after every edit; onClickChangeInput gets it when
     * the keyboard's search action is pressed with non-blank text.
     */
    public interface OnAddTextInputListener{
        void onChangeInputText(String s);
        void onClickChangeInput(String s);
    }

    /**
     * 设置添加到输入框内容布局的View
     * @param view
     * @param layoutParams
     */
    public void addEditChildView(View view,LinearLayout.LayoutParams layoutParams)
    {
        if(layEditView!=null)
        {
            // New children go after the search icon; their params decide their share of the row.
            layEditView.addView(view,layoutParams);
        }
    }

    /**
     * 设置是否让输入框可见
     * @param support
     */
    public void setSupportEditView(boolean support) {
        if(layEditView!=null)
        {
            layEditView.setVisibility(support?VISIBLE:GONE);
        }
    }

    /**
     * 设置标题可见显示否
     * @param support
     */
    public void setSupportTitle(boolean support)
    {
        // Passing false does nothing. True adds a title view unless the bar has one, and sets it
        // black.
        if(support) {
            if(title==null) addTitleView(getContext());
            setTitleColor(Color.BLACK);
        }
    }

    /**
     * 点击搜索图标的监听
     * @param onClickListener
     */
    public void setOnClickSearchListener(OnClickListener onClickListener)
    {
        if(imSearch!=null)
        {
            imSearch.setOnClickListener(onClickListener);
        }
    }
    public void addTextInputListener(OnAddTextInputListener onAddTextInputListener)
    {
        this.onAddTextInputListener=onAddTextInputListener;
    }

    public void setOnSearchListener(OnClickListener listener)
    {
        // Works only in tap-only search mode; addEditView builds imSearch alongside editText, so
        // it is non-null here. This replaces any listener set through setOnClickSearchListener.
        if(editText!=null)
        {
            editText.setOnClickListener(listener);
            imSearch.setOnClickListener(listener);
        }
    }

    private void addRightView(Context context) {
        linearLayout=new LinearLayout(context);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Pinned to the right edge at full height; being wrap-content, it extends leftward as
        // views are added.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootView.addView(linearLayout, layoutParams);
    }

    public void addRight(View view)
    {
        // linearLayout is built in both modes, so this works on any bar.
        linearLayout.addView(view);
    }

    public void addRight(View view,LinearLayout.LayoutParams params)
    {
        linearLayout.addView(view,params);
    }
    private void addTitleView(Context context) {
        titleContentView =new LinearLayout(context);
        titleContentView.setGravity(Gravity.CENTER);
        title=new TextView(context);
        // Placeholder colour and text; initData replaces them with barTitleColor and barTitle, and
        // an unset barTitle leaves the title empty.
        title.setTextColor(Color.WHITE);
        title.setText("title");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        titleContentView.addView(title);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(titleContentView, layoutParams);
    }
    public void addTitleView(View view)
    {
        if(titleContentView!=null) {
            // The title field still points at the removed TextView, so setTitle and setTitleColor
            // no longer change what is shown.
            titleContentView.removeAllViews();
            titleContentView.addView(view);
        }
    }
    /**
     * 设置标题文字
     * @param text
     */
    public void setTitle(String text) {
        if (title != null) {
            title.setText(text);
        }
    }
    /**
     * 设置标题文字
     * @param text
     */
    public void setTitle1(SpannableString text) {
        if (title != null) {
            title.setText(text);
        }
    }
    private void addLeftView(Context context) {
        layBack=new LinearLayout(getContext());
        layBack.setGravity(Gravity.CENTER);
        back=new ImageView(context);
        layBack.addView(back);
        layBack.setPadding(dpToPx(10),dpToPx(10),dpToPx(10),dpToPx(10));
        back.setImageResource(R.mipmap.back);
        back.setPadding(dpToPx(5),dpToPx(5),dpToPx(5),dpToPx(5));
        // A 50dp square with 10dp container padding and 5dp icon padding leaves 20dp for the image
        // itself.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(50), dpToPx(50));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rootView.addView(layBack, layoutParams);
        layBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isBackEnable) {
                    // Finishes the activity Util returns for this view's context.
                    Util.getAppCompatActivity(getContext()).finish();
                }
            }
        });
    }

    /**
     * 设置左边的返回图标背景
     * @param res
     */
    public void setBackBg(@DrawableRes int res)
    {
        back.setBackgroundResource(res);
    }

    private int dpToPx(int dpVal) {
        // The cast truncates, e.g. 25dp at density 2.75 is 68.75 and becomes 68px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }
    private void init(Activity activity) {
        // Lollipop and later get a transparent status bar that the layout draws under, plus the
        // light-status-bar flag, which the platform honours from Marshmallow; KitKat gets a
        // translucent status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              // setSystemUiVisibility replaces the decor view's earlier flags rather than adding
              // to them.
              activity.getWindow().getDecorView().setSystemUiVisibility(
                 		 View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                          | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                  activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
              activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // Pushes the children below the status bar; with Gravity.BOTTOM and the extra height
            // from onMeasure, the content row keeps actionHeight.
            setPadding(0, getStatusBarHeight(activity), 0, 0);

        }


    }

    /**
     * 获取状态栏高度
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
            // when it is absent, so the result stays 0, as it does below KitKat.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }
}
