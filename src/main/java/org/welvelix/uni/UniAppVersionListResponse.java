/*
 * Response wrapper whose Data field carries a list of version records.
 */
package org.welvelix.uni;

import java.util.List;

import org.welvelix.util.BaseResponse;

//分版本集合
public class UniAppVersionListResponse extends BaseResponse {
    public List<UniAppVersionBean> Data;
}
