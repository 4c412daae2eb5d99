/*
 * Plain holder for a start and end date, both kept as strings.
 */
package org.welvelix.util;

/**
 * Description : 检测时间
 */

public class RunningModelsBean {

    public String StartDate;
    public String EndDate;
}
