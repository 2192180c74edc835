/*
 * Holds public static int identifiers for other code to read. The fields are not final, so they
 * are not compile-time constants: each use reads the field at run time, and an assignment anywhere
 * changes the value every later reader sees.
 */
package app.ids;

public abstract class ResourceIds {
    /**
     * ResourceIdA through ResourceIdG are consecutive values, each one greater than the last.
     */
    public static int ResourceIdA = 2131296299;
    public static int ResourceIdB = 2131296300;
    public static int ResourceIdC = 2131296301;
    public static int ResourceIdD = 2131296302;
    public static int ResourceIdE = 2131296303;
    public static int ResourceIdF = 2131296304;
    public static int ResourceIdG = 2131296305;
    /**
     * From ResourceIdH on the values still ascend but are not contiguous: 2131296736, 2131296737
     * and 2131296740 have no field here.
     */
    public static int ResourceIdH = 2131296731;
    public static int ResourceIdI = 2131296732;
    public static int ResourceIdJ = 2131296733;
    public static int ResourceIdK = 2131296734;
    public static int ResourceIdL = 2131296735;
    public static int ResourceIdM = 2131296738;
    public static int ResourceIdN = 2131296739;
    public static int ResourceIdO = 2131296741;
    public static int ResourceIdP = 2131296742;
    public static int ResourceIdQ = 2131296743;

    /**
     * ResourceIdSmallA through ResourceIdSmallZ are consecutive, and ResourceIdSmallZ is exactly
     * one below ResourceIdA, so the two groups form one unbroken run.
     */
    public static int ResourceIdSmallA = 2131296273;
    public static int ResourceIdSmallB = 2131296274;
    public static int ResourceIdSmallC = 2131296275;
    public static int ResourceIdSmallD = 2131296276;
    public static int ResourceIdSmallE = 2131296277;
    public static int ResourceIdSmallF = 2131296278;
    public static int ResourceIdSmallG = 2131296279;
    public static int ResourceIdSmallH = 2131296280;
    public static int ResourceIdSmallI = 2131296281;
    public static int ResourceIdSmallJ = 2131296282;
    public static int ResourceIdSmallK = 2131296283;
    public static int ResourceIdSmallL = 2131296284;
    public static int ResourceIdSmallM = 2131296285;
    public static int ResourceIdSmallN = 2131296286;
    public static int ResourceIdSmallO = 2131296287;
    public static int ResourceIdSmallP = 2131296288;
    public static int ResourceIdSmallQ = 2131296289;
    public static int ResourceIdSmallR = 2131296290;
    public static int ResourceIdSmallS = 2131296291;
    public static int ResourceIdSmallT = 2131296292;
    public static int ResourceIdSmallU = 2131296293;
    public static int ResourceIdSmallV = 2131296294;
    public static int ResourceIdSmallW = 2131296295;
    public static int ResourceIdSmallX = 2131296296;
    public static int ResourceIdSmallY = 2131296297;
    public static int ResourceIdSmallZ = 2131296298;
}
