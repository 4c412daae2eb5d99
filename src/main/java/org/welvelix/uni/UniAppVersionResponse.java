/*
 * Response wrapper whose Data carries a single version record, read by UniFileUtil.
 */
package org.welvelix.uni;

import org.welvelix.util.BaseResponse;

//分版本响应类
public class UniAppVersionResponse extends BaseResponse {
    public UniAppVersionBean Data;
}
