/*
 * Serializable holder for a single update description string.
 */
package org.welvelix.bean;

import java.io.Serializable;

/**
 * 更新信息
 */
public class UpdateDescInfo implements Serializable {
    public String updateDesc;
}
