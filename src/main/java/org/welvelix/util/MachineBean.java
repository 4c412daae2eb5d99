/*
 * Device record carried as LoginResponse.DataResult.Machine; every field is a String, including
 * OnlineMark and CheckMark, which are ints in DataResult.
 */
package org.welvelix.util;

public class MachineBean{

    public String MachineId;
    public String MachineName;
    public String Mobile;
    public String Contact;
    public String EnCode;
    public String MachineCode;
    public String Nickname;
    public String OnlineMark;
    public String CheckMark;
    public String MachineBatchNo;
    public String MachineSupplier;
    public String MachineAppId;
    public String Avatar;
    public String AutoCheckLastDate;
    public String WifiMark;
    public String AutoCheckMark;

}
