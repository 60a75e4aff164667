/*
 * Defines fixed source tags as string constants, plus one method that builds a numbered tag. The
 * values are opaque literals with mixed letter case and separators, so any comparison must match
 * them character for character. Constants with similar names, such as the 1 and 2 variants, are
 * distinct strings. The only behaviour is getGMY, which joins a private base tag, a hyphen and a
 * numeric id.
 */
package com.cyralin.llibrary.constant;

public class FromConstants {
    public static final String ONEYDYY = "1ydyy";
    public static final String XWLTC = "xwltc";
    public static final String WLTC = "wltc";
    public static final String JPYHQQDTC = "jpyhqqdtc";
    public static final String KHDYHQQDTC = "khdyhqqdtc";
    /**
     * Upper case with digits at both ends while its neighbours are lower case. It is a different
     * tag from ONEYDYY despite the similar letters.
     */
    public static final String YYZSDYY = "1YZSDYY1";
    /**
     * This value ends in 2 and the next one ends in 1, so the two never compare equal.
     */
    public static final String ONESECONDYDYTC = "1ydytc2";
    public static final String ONEYDYTC = "1ydytc1";
    public static final String ZFSBTC = "zfsbtc";
    public static final String JPQKT = "jpqkt";
    public static final String ZYXFC = "zyxfc";
    public static final String HYSJTC = "hysjtc";
    public static final String ECWLTC = "ecwltc";
    public static final String XXL = "xxl";
    public static final String LALTHS = "lalths";
    public static final String YDXQMFSY = "YDXQMFSY";
    public static final String YDSSBANNER = "YDSSBANNER";
    public static final String YDSSCSYW="YDSSCSYW";
    public static final String LASP = "LASP";
    public static final String JPKTHY = "jpkthy";
    public static final String JPMFFLTCKTHY = "JPMFFLTCKTHY";
    public static final String YDXQ = "YDXQ";
    public static final String SSJGXQ = "SSJGXQ";
    public static final String JPSSJGXQ = "JPSSJGXQ";
    public static final String JPYDXQ = "JPYDXQ";
    public static final String JPJSQY = "JPJSQY";

    public static final String TJFLLJJSNEW="TJFLLJJSNEW";

    /**
     * Values with hyphens start here. This tag and the five that follow it, apart from TCGMY,
     * share the APPJB- stem.
     */
    public static final String APPJBDZ1Y = "APPJB-dz1y";

    /**
     * Differs from the line above only by its trailing 2.
     */
    public static final String APPJBDZ1Y2 = "APPJB-dz1y2";

    public static final String APPJBXZ = "APPJB-xz";
    /**
     * Second variant of the xz tag, separated only by the trailing 2.
     */
    public static final String APPJBXZ2 = "APPJB-xz2";
    public static final String TCGMY = "TCGMY";
    public static final String APPJBLALTHS="APPJB-lalths";

    public static final String SLQ = "SLQ";
    public static final String SZALXQ = "SZALXQ";
    public static final String SZALMFSY = "SZALMFSY";


    public static final String ALFXXQ = "ALFXXQ";
    public static final String ALFXMFSY = "ALFXMFSY";
    public static final String JPLQZSQY = "jplqzsqy";
    public static final String DSQ = "DSQ";
    public static final String JQB = "JQB";
    public static final String LAQ = "LAQ";
    public static final String JSGJPYQ = "JSGJPYQ";
    public static final String HHQ = "HHQ";

    public static final String ZQQ = "ZQQ";
    public static final String MFCSYWMFSY = "MFCSYWMFSY";
    public static final String MFFLTCKTHY = "MFFLTCKTHY";


    public static final String YDJSQY = "YDJSQY";
    public static final String YDSY = "YDSY";

    public static final String BDQCK = "BDQCK";

    public static final String XZJPYDJSQY = "XZJPYDJSQY";
    /**
     * These two tags share a long stem and differ only in their last four letters.
     */
    public static final String XZJPYDSSCSYWXRZX="XZJPYDSSCSYWXRZX";
    public static final String XZJPYDSSCSYWZZKT="XZJPYDSSCSYWZZKT";

    public static final String XZJPYDXQJSQY = "XZJPYDXQJSQY";

    public static final String PYQMFSY = "PYQMFSY"; //朋友圈免费试用


    /**
     * Lowercase and hyphenated, unlike the upper-case tags above.
     */
    public static final String AVATAR_TXZZ_QKT = "txzz-qkt";
    /**
     * Ends with a hyphen, so it reads as a stem that takes an appended suffix rather than a
     * complete tag.
     */
    public static final String AVATAR_TXZZ_BCTX = "txzz-bctx-";


    public static final String GREZ_LJSJ = "grez_ljsj";
    public static final String GJY_BANNER = "gjy-banner";
    public static final String TJFL = "TJFL";
    public static final String JPSSXQ = "JPSSXQ";
    public static final String JPHYZ = "JPHYZ";

    /**
     * Short upper-case tags, defined with no spaces around the equals sign.
     */
    public static final String PF="PF";
    public static final String SCDM="SCDM";
    public static final String OTHER="OTHER";
    public static final String LAYP="LAYP";
    public static final String LABKMFSY="LABKMFSY";
    public static final String WODE="WODE";

    public static final String TCSP="TCSP";

    public static final String ZT="ZT";

    /**H5上报**/
    public static final String H5="H5";

    // 个人中心广告推广位
    public static final String GRZX_QKT = "grzx_qkt";
    /**
     * Part of the grzx_ group that begins with the qkt tag above.
     */
    public static final String GRZX_QYJS = "grzx_qyjs";
    public static final String GRZX_QXF = "grzx_qxf";

    /**
     * Six tags that share the hd- stem.
     */
    public static final String HD_SY = "hd-sy";
    public static final String HD_YDXQ = "hd-ydxq";
    public static final String HD_GRZX = "hd-grzx";
    public static final String HD_JPJB = "hd-jpjb";
    public static final String HD_HRQG = "hd-hrqg";
    public static final String HD_BANNER = "hd-banner";

    public static final String QXDYTC = "qxdytc";

    /**
     * Private, so code outside this class can use this base only through getGMY.
     */
    private static final String GMY = "GMY";

    /**
     * 生成带编号的 GMY 来源标识，形如 "GMY-编号"
     */
    public static String getGMY(long aId) {
        // Starts from the private base, so callers never handle the bare tag.
        String result = GMY;
        // String concatenation writes the long in decimal with its sign: an id of 42 gives GMY-42,
        // 0 gives GMY-0, and -7 gives GMY--7 with two hyphens.
        result += "-" + aId;
        return result;
    }
}
