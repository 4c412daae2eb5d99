// Stand-in for the Alibaba Cloud push SDK (EMAS CloudPushService), which no registry serves: the push control service; the app calls none of its members.
package com.alibaba.sdk.android.push;

public interface PushControlService {
}
