/*
 * Holds a flat table of public static final String constants and nothing else. There are no
 * methods, no mutable state and no call order to respect, because every field is a compile-time
 * constant set from a literal. The values take three shapes: eight-digit numeric strings; shorter
 * numeric strings, namely "0" to "18" plus five seven-digit ones; and word labels, nearly all
 * lowercase. Several values sit under two or three field names, so a value alone cannot say which
 * field it came from. Java inlines such constants into the classes that read them, so an edited
 * value reaches those classes only after they are recompiled.
 */
package com.ralberen.keyboard.core;

/**
 * No constructor is declared, so Java supplies a public no-argument one, but an instance would
 * carry nothing because every field is static. Readers reach the values through the class name.
 * The numeric codes are not sorted in the source, so finding one means searching for its digits
 * rather than scanning a range.
 */
public class EventCodes {
    /**
     * Numeric codes are kept as String, not int, so matching an incoming value must compare text.
     * "40000618" equals this constant, while "040000618" or " 40000618" does not. An eight-digit
     * value still fits an int if it is parsed, since 99999999 is below Integer.MAX_VALUE,
     * 2147483647.
     */
    public static final String CODE_40000618 = "40000618";
    public static final String CODE_80000336 = "80000336";
    public static final String CODE_50001002 = "50001002";
    public static final String CODE_80000008 = "80000008";
    public static final String CODE_30000951 = "30000951";
    public static final String CODE_30000328 = "30000328";
    public static final String CODE_50000716 = "50000716";
    public static final String CODE_80000310 = "80000310";
    public static final String CODE_50000315 = "50000315";
    public static final String CODE_30001052 = "30001052";
    public static final String CODE_80000365 = "80000365";
    public static final String CODE_80000221 = "80000221";
    /**
     * Unlike most word labels, this value keeps capital letters. String.equals is case-sensitive,
     * so "prizeapp" does not match it, while equalsIgnoreCase would.
     */
    public static final String prizeApp = "prizeAPP";
    public static final String CODE_50002005 = "50002005";
    /**
     * Like the other codes beginning 21, this value is a full eight digits, so a text comparison
     * needs all eight characters: "21001016" matches and "2100101" does not.
     */
    public static final String CODE_21001016 = "21001016";
    public static final String CODE_80000260 = "80000260";
    /**
     * The same text "coinbar" is also held by coinBar2. Both fields are compile-time constants
     * built from equal literals, and Java interns equal string literals, so coinBar == coinBar2 is
     * true as well as coinBar.equals(coinBar2).
     */
    public static final String coinBar = "coinbar";
    public static final String CODE_50000004 = "50000004";
    public static final String CODE_80000111 = "80000111";
    public static final String CODE_80000352 = "80000352";
    public static final String CODE_80000151 = "80000151";
    public static final String duanju = "duanju";
    /**
     * installing2 holds the identical value "installing". A method that receives "installing"
     * cannot learn which of the two fields supplied it, so any branch keyed on the value treats
     * them as one.
     */
    public static final String installing = "installing";
    public static final String CODE_80000356 = "80000356";
    public static final String CODE_40000611 = "40000611";
    public static final String CODE_80000078 = "80000078";
    public static final String CODE_20000504 = "20000504";
    public static final String CODE_80000029 = "80000029";
    public static final String CODE_80000113 = "80000113";
    public static final String CODE_50000008 = "50000008";
    public static final String timeReward = "timereward";
    public static final String CODE_30000989 = "30000989";
    public static final String CODE_80000204 = "80000204";
    public static final String CODE_40001370 = "40001370";
    public static final String CODE_80000171 = "80000171";
    public static final String CODE_20000006 = "20000006";
    public static final String CODE_50000202 = "50000202";
    public static final String CODE_80000041 = "80000041";
    /**
     * redPacket2 repeats this value. Used as HashMap keys, redPacket and redPacket2 land in a
     * single entry, and a second put under either name replaces the mapping made by the first.
     */
    public static final String redPacket = "redpacket";
    public static final String CODE_40001294 = "40001294";
    public static final String CODE_40001344 = "40001344";
    public static final String CODE_40001322 = "40001322";
    public static final String CODE_80000100 = "80000100";
    public static final String CODE_50000712 = "50000712";
    public static final String CODE_50000321 = "50000321";
    public static final String CODE_40001368 = "40001368";
    public static final String CODE_50001016 = "50001016";
    public static final String CODE_40000710 = "40000710";
    public static final String CODE_80000086 = "80000086";
    public static final String CODE_80000401 = "80000401";
    public static final String CODE_80000291 = "80000291";
    public static final String CODE_20000510 = "20000510";
    public static final String CODE_30000948 = "30000948";
    public static final String CODE_30000287 = "30000287";
    /**
     * CODE_80000097_2 carries the same eight digits. A string switch cannot list both as case
     * labels, because Java rejects two case constants with equal values at compile time.
     */
    public static final String CODE_80000097 = "80000097";
    public static final String CODE_40001375 = "40001375";
    public static final String CODE_40001328 = "40001328";
    public static final String CODE_50000802 = "50000802";
    public static final String CODE_30000321 = "30000321";
    /**
     * The value is the field name in lowercase. Text arriving in mixed case, such as
     * "dicengWenjianXiazai", does not equal it unless it is lowercased first. The prefix "diceng"
     * is shared with diCengWenJianTiHuanShiBai and diCengTiHuanChengGong, so a startsWith test on
     * that prefix matches all three.
     */
    public static final String dicengWenjianXiazai = "dicengwenjianxiazai";
    public static final String CODE_80000311 = "80000311";
    public static final String CODE_30000870 = "30000870";
    public static final String CODE_50000720 = "50000720";
    public static final String CODE_50000207 = "50000207";
    public static final String CODE_80000110 = "80000110";
    public static final String CODE_40000007 = "40000007";
    public static final String CODE_30000327 = "30000327";
    public static final String yinDao = "yindao";
    public static final String CODE_40000805 = "40000805";
    public static final String CODE_80000398 = "80000398";
    public static final String CODE_50000805 = "50000805";
    public static final String CODE_30000869 = "30000869";
    public static final String CODE_80000374 = "80000374";
    public static final String CODE_80000013 = "80000013";
    public static final String CODE_80000051 = "80000051";
    public static final String CODE_50000903 = "50000903";
    public static final String CODE_50000721 = "50000721";
    public static final String CODE_80000065 = "80000065";
    public static final String CODE_50000730 = "50000730";
    public static final String CODE_80000329 = "80000329";
    public static final String CODE_40001337 = "40001337";
    public static final String CODE_50000311 = "50000311";
    public static final String lianFa = "lianfa";
    public static final String zMoji = "zmoji";
    public static final String CODE_40000808 = "40000808";
    public static final String hdLianjie = "hdlianjie";
    public static final String CODE_80000320 = "80000320";
    public static final String CODE_80000246 = "80000246";
    public static final String CODE_80000380 = "80000380";
    public static final String puTong = "putong";
    public static final String CODE_50000411 = "50000411";
    public static final String CODE_50000601 = "50000601";
    public static final String CODE_80000330 = "80000330";
    public static final String CODE_50000733 = "50000733";
    /**
     * Shares its value with CODE_40000008_2. If either field is edited alone, the other keeps
     * "40000008" and the two stop comparing equal, so a change meant for both has to touch both
     * lines.
     */
    public static final String CODE_40000008 = "40000008";
    public static final String CODE_40001339 = "40001339";
    public static final String CODE_40001297 = "40001297";
    public static final String CODE_80000285 = "80000285";
    public static final String CODE_20001701 = "20001701";
    /**
     * The _2 suffix only keeps this field's name apart from CODE_80000097; the value is the same.
     * A search for every place "80000097" is read must therefore cover both names.
     */
    public static final String CODE_80000097_2 = "80000097";
    public static final String CODE_30000872 = "30000872";
    public static final String CODE_80000038 = "80000038";
    public static final String CODE_80000076 = "80000076";
    /**
     * Also held by CODE_3_2. Short numeric values compare by text too, so "3" does not equal "03"
     * or "3.0", although Integer.parseInt gives 3 for "03".
     */
    public static final String CODE_3 = "3";
    public static final String CODE_50000717 = "50000717";
    public static final String CODE_20000731 = "20000731";
    public static final String CODE_30000935 = "30000935";
    public static final String CODE_40001340 = "40001340";
    public static final String searchRecord = "searchrecord";
    public static final String CODE_30000527 = "30000527";
    /**
     * The value is spelled exactly as the name, lowercased, as "assiatanton". A substring test for
     * "assistant" does not match it, while the values of gearToAssistant and appToAssistant do
     * contain "assistant".
     */
    public static final String assiatanTon = "assiatanton";
    public static final String CODE_80000271 = "80000271";
    public static final String CODE_40000010 = "40000010";
    public static final String CODE_80000003 = "80000003";
    /**
     * Holds the capitals in "DIY", as does skinDiy2. A lowercase "skindiy" passed to equals
     * matches neither field.
     */
    public static final String skinDiy = "skinDIY";
    public static final String CODE_80000133 = "80000133";
    public static final String CODE_50000905 = "50000905";
    public static final String CODE_30000878 = "30000878";
    /**
     * CODE_30000959_2 repeats this value. With both added to a HashSet, its size grows by one, not
     * two, because the set keeps one element per equal string.
     */
    public static final String CODE_30000959 = "30000959";
    public static final String CODE_30000865 = "30000865";
    public static final String CODE_30000985 = "30000985";
    public static final String CODE_80000277 = "80000277";
    public static final String CODE_80000263 = "80000263";
    public static final String CODE_40001304 = "40001304";
    public static final String CODE_50000309 = "50000309";
    public static final String CODE_20000801 = "20000801";
    public static final String CODE_50001004 = "50001004";
    public static final String CODE_30000509 = "30000509";
    public static final String CODE_40001346 = "40001346";
    public static final String CODE_40001354 = "40001354";
    /**
     * open, close, show, click, add and delete are bare single words. No other value here equals
     * any of them, but several longer values begin with "click" or contain "open", so only equals
     * gives an exact match.
     */
    public static final String open = "open";
    public static final String CODE_30000323 = "30000323";
    public static final String CODE_80000055 = "80000055";
    public static final String CODE_50000911 = "50000911";
    public static final String CODE_50001018 = "50001018";
    public static final String biJiXiaoGuo = "bijixiaoguo";
    public static final String CODE_80000261 = "80000261";
    public static final String CODE_30000254 = "30000254";
    public static final String CODE_80000033 = "80000033";
    public static final String CODE_80000035 = "80000035";
    public static final String CODE_80000006 = "80000006";
    /**
     * CODE_0 through CODE_18 together cover every whole number from 0 to 18 as text, and 1, 2 and
     * 3 each have a second _2 field as well. Integer.parseInt applied to one of them gives the
     * number in its name; for example, "12" gives 12.
     */
    public static final String CODE_12 = "12";
    public static final String quXiao = "quxiao";
    public static final String CODE_80000143 = "80000143";
    public static final String CODE_50000009 = "50000009";
    /**
     * click and click1 to click5 are six distinct values. "click" is a prefix of the other five,
     * so startsWith("click") is true for all six while equals picks out exactly one.
     */
    public static final String click = "click";
    public static final String CODE_30000955 = "30000955";
    public static final String CODE_70000103 = "70000103";
    public static final String CODE_50000906 = "50000906";
    public static final String CODE_30000871 = "30000871";
    public static final String CODE_50001023 = "50001023";
    public static final String CODE_30001055 = "30001055";
    public static final String copyPassword = "copypassword";
    public static final String CODE_80000202 = "80000202";
    public static final String CODE_40001335 = "40001335";
    /**
     * Integer.parseInt("0") and Integer.parseInt("00") both return 0. Converting to int before
     * comparing would therefore make those two texts equal, while equals on the strings keeps them
     * apart.
     */
    public static final String CODE_0 = "0";
    public static final String CODE_80000011 = "80000011";
    public static final String CODE_80000063 = "80000063";
    public static final String CODE_21001027 = "21001027";
    public static final String CODE_20000612 = "20000612";
    public static final String CODE_80000251 = "80000251";
    public static final String CODE_30000937 = "30000937";
    public static final String CODE_80000406 = "80000406";
    public static final String CODE_30000934 = "30000934";
    public static final String CODE_30000279 = "30000279";
    /**
     * This value and three other values starting "youxi" end in "page", the text of page, page2
     * and page3. endsWith(page) is true for all four, while equals(page) holds only for the bare
     * word.
     */
    public static final String youXiYuYinShuRuYeMianPage = "youxiyuyinshuruyemianpage";
    public static final String CODE_50000072 = "50000072";
    public static final String CODE_80000274 = "80000274";
    public static final String CODE_50000726 = "50000726";
    /**
     * urlsharePlanZero, urlSharePlanOne, urlShare and urlShareButton all begin with "urlshare".
     * Checking the shorter value with startsWith before the longer ones would route all four to
     * one branch, so exact equals is needed to keep them apart.
     */
    public static final String urlSharePlanZero = "urlshareplanzero";
    /**
     * shortcutBack2 further down holds the same "shortcutback". Reflection with getDeclaredFields
     * still lists them as two separate Field objects whose get(null) results are equal.
     */
    public static final String shortcutBack = "shortcutback";
    public static final String CODE_70004029 = "70004029";
    public static final String CODE_30000987 = "30000987";
    public static final String CODE_30000286 = "30000286";
    public static final String CODE_30001097 = "30001097";
    public static final String CODE_30000303 = "30000303";
    public static final String CODE_50000073 = "50000073";
    /**
     * Seven digits long, one fewer than most numeric codes here. The name copies the value
     * exactly, so this constant is "4001402", not "40001402", and a check that expects eight
     * characters treats it differently from its neighbours.
     */
    public static final String CODE_4001402 = "4001402";
    public static final String CODE_40000607 = "40000607";
    /**
     * Though suffixed 2, this field comes before unlockLabel in the source. Both hold
     * "unlocklabel", and because both are literal constants neither depends on the other being set
     * first.
     */
    public static final String unlockLabel2 = "unlocklabel";
    public static final String CODE_80000411 = "80000411";
    public static final String CODE_80000208 = "80000208";
    public static final String CODE_40001332 = "40001332";
    /**
     * Another seven-digit code. It differs from CODE_4001402 only in its last digit, so the two
     * compare unequal despite the shared six-character prefix "400140".
     */
    public static final String CODE_4001403 = "4001403";
    public static final String CODE_80000183 = "80000183";
    public static final String CODE_50000617 = "50000617";
    public static final String CODE_50000208 = "50000208";
    public static final String CODE_80000342 = "80000342";
    public static final String CODE_20000721 = "20000721";
    public static final String CODE_80000257 = "80000257";
    public static final String CODE_20000402 = "20000402";
    /**
     * The highest-numbered of the click values. The digit is part of the text, so "click5" and
     * "click 5" are different strings.
     */
    public static final String click5 = "click5";
    public static final String CODE_30001051 = "30001051";
    public static final String CODE_40000605 = "40000605";
    public static final String CODE_50000522 = "50000522";
    public static final String CODE_30000332 = "30000332";
    public static final String CODE_30000883 = "30000883";
    public static final String CODE_40000610 = "40000610";
    public static final String CODE_80000255 = "80000255";
    public static final String CODE_50001019 = "50001019";
    public static final String CODE_50000713 = "50000713";
    public static final String CODE_80000295 = "80000295";
    public static final String CODE_50000523 = "50000523";
    public static final String CODE_80000414 = "80000414";
    public static final String CODE_20000501 = "20000501";
    public static final String CODE_30000876 = "30000876";
    public static final String CODE_50000501 = "50000501";
    public static final String CODE_80000053 = "80000053";
    public static final String CODE_40001360 = "40001360";
    public static final String CODE_80000289 = "80000289";
    public static final String CODE_50000815 = "50000815";
    public static final String CODE_21001010 = "21001010";
    /**
     * keyboardSearch2 holds the same "keyboardsearch". The value also begins with "keyboard", the
     * value of the keyboard field, so a prefix test with keyboard matches both this and
     * keyboardStock.
     */
    public static final String keyboardSearch = "keyboardsearch";
    public static final String CODE_30000875 = "30000875";
    public static final String CODE_30000293 = "30000293";
    public static final String CODE_40000804 = "40000804";
    public static final String CODE_80000125 = "80000125";
    public static final String CODE_50000918 = "50000918";
    /**
     * changJingCiXiaZai, changJingCiShiBai and changJingCiChengGong share the prefix "changjingci"
     * and differ only after it. A match on the first eleven characters cannot separate them.
     */
    public static final String changJingCiXiaZai = "changjingcixiazai";
    public static final String CODE_20000616 = "20000616";
    public static final String CODE_50000602 = "50000602";
    public static final String CODE_40000707 = "40000707";
    /**
     * page, page2 and page3 are three names for "page". Once the string has been passed along,
     * neither equals nor == can tell them apart, because all three refer to one interned literal.
     */
    public static final String page = "page";
    public static final String CODE_50000710 = "50000710";
    public static final String CODE_80000152 = "80000152";
    public static final String ppQuLiaoYinDao = "ppquliaoyindao";
    public static final String CODE_80000362 = "80000362";
    public static final String CODE_20000800 = "20000800";
    public static final String CODE_50000305 = "50000305";
    public static final String CODE_50000609 = "50000609";
    /**
     * open and close hold "open" and "close". The value of openOther and openOther2, "openother",
     * starts with "open", so startsWith(open) does not isolate this plain value.
     */
    public static final String close = "close";
    public static final String switchState = "switchstate";
    public static final String CODE_50000718 = "50000718";
    /**
     * return is a reserved word in Java and cannot be a field name. Here the name is returnPage
     * while the value is only "return", with no "page" part, so looking the value up by
     * lowercasing the name would give the wrong text.
     */
    public static final String returnPage = "return";
    public static final String CODE_80000242 = "80000242";
    public static final String CODE_80000413 = "80000413";
    public static final String CODE_50000505 = "50000505";
    public static final String CODE_80000001 = "80000001";
    /**
     * guestRebinding2 repeats "guestrebinding". Every guest value here begins with "guest", so a
     * prefix check on "guest" covers the whole group, and only equals singles one out.
     */
    public static final String guestRebinding = "guestrebinding";
    public static final String CODE_40001299 = "40001299";
    public static final String CODE_80000239 = "80000239";
    public static final String CODE_80000325 = "80000325";
    public static final String CODE_50002014 = "50002014";
    public static final String CODE_30000965 = "30000965";
    public static final String CODE_80000101 = "80000101";
    public static final String CODE_50000606 = "50000606";
    public static final String CODE_80000238 = "80000238";
    public static final String CODE_80000037 = "80000037";
    public static final String nationalDay = "nationalday";
    public static final String CODE_50002010 = "50002010";
    public static final String CODE_30000879 = "30000879";
    public static final String shouXieSheZhi = "shouxieshezhi";
    public static final String CODE_80000024 = "80000024";
    public static final String CODE_50000814 = "50000814";
    public static final String CODE_50001007 = "50001007";
    public static final String CODE_50000604 = "50000604";
    public static final String CODE_50000313 = "50000313";
    public static final String CODE_80000122 = "80000122";
    /**
     * CODE_2_2 holds the same "2". As with the other doubled codes, a Map built from value to
     * field name keeps only one of the two names, whichever is inserted last.
     */
    public static final String CODE_2 = "2";
    public static final String taskId = "taskid";
    public static final String CODE_40001305 = "40001305";
    public static final String CODE_20000016 = "20000016";
    public static final String CODE_9 = "9";
    public static final String CODE_50002008 = "50002008";
    public static final String CODE_50001000 = "50001000";
    public static final String CODE_80000244 = "80000244";
    public static final String CODE_30000981 = "30000981";
    public static final String CODE_50000912 = "50000912";
    public static final String CODE_80000252 = "80000252";
    /**
     * The value is "giftoassiatant", with a single t where the name has two, so it does not equal
     * the name lowercased ("gifttoassiatant"). Code that derives the text from the name instead of
     * reading this constant would produce a different string.
     */
    public static final String giftToAssiatant = "giftoassiatant";
    public static final String CODE_80000205 = "80000205";
    /**
     * The value ends in "wordl". "hotword" is a prefix of it but does not equal it, so only the
     * full eight characters match.
     */
    public static final String hotWordl = "hotwordl";
    public static final String CODE_40001291 = "40001291";
    public static final String CODE_30000207 = "30000207";
    public static final String CODE_80000170 = "80000170";
    public static final String CODE_80000185 = "80000185";
    public static final String CODE_80000061 = "80000061";
    public static final String CODE_30000958 = "30000958";
    public static final String CODE_50000504 = "50000504";
    public static final String CODE_80000075 = "80000075";
    public static final String CODE_80000416 = "80000416";
    public static final String CODE_50000808 = "50000808";
    public static final String CODE_40000619 = "40000619";
    public static final String CODE_80000082 = "80000082";
    public static final String CODE_80000326 = "80000326";
    public static final String CODE_80000210 = "80000210";
    /**
     * Holds "openother", as does openOther, which comes later in the file. The digit in this name
     * does not reflect position or value.
     */
    public static final String openOther2 = "openother";
    public static final String CODE_30001096 = "30001096";
    public static final String CODE_50000719 = "50000719";
    public static final String CODE_50000714 = "50000714";
    public static final String CODE_20001000 = "20001000";
    public static final String CODE_80000258 = "80000258";
    public static final String CODE_80000023 = "80000023";
    public static final String CODE_21001013 = "21001013";
    public static final String CODE_80000120 = "80000120";
    public static final String CODE_40001382 = "40001382";
    public static final String CODE_50000318 = "50000318";
    public static final String CODE_80000007 = "80000007";
    public static final String CODE_50000507 = "50000507";
    public static final String CODE_80000377 = "80000377";
    public static final String CODE_40000503 = "40000503";
    public static final String CODE_40001303 = "40001303";
    public static final String CODE_80000014 = "80000014";
    public static final String guide = "guide";
    public static final String CODE_80000334 = "80000334";
    public static final String CODE_80000072 = "80000072";
    public static final String CODE_10 = "10";
    public static final String CODE_80000169 = "80000169";
    public static final String CODE_80000074 = "80000074";
    public static final String CODE_40001367 = "40001367";
    public static final String CODE_50000910 = "50000910";
    public static final String CODE_30000251 = "30000251";
    public static final String CODE_80000327 = "80000327";
    public static final String CODE_30000991 = "30000991";
    public static final String CODE_50000201 = "50000201";
    public static final String CODE_50001006 = "50001006";
    public static final String CODE_30000335 = "30000335";
    public static final String CODE_50000811 = "50000811";
    /**
     * Repeats installing's value exactly. Replacing one of the two with the other in a caller
     * changes nothing at run time, because the inlined literal is the same.
     */
    public static final String installing2 = "installing";
    public static final String CODE_50000919 = "50000919";
    public static final String CODE_80000265 = "80000265";
    public static final String CODE_30000963 = "30000963";
    public static final String CODE_30001038 = "30001038";
    public static final String CODE_40001376 = "40001376";
    public static final String CODE_50000806 = "50000806";
    public static final String CODE_50000071 = "50000071";
    public static final String recommend = "recommend";
    public static final String CODE_80000279 = "80000279";
    public static final String CODE_50000314 = "50000314";
    public static final String CODE_80000116 = "80000116";
    /**
     * "cloudcontrol" is a prefix of cloudControlledJump's value "cloudcontrolledjump". A
     * startsWith test with this constant matches both, while equals matches only this one.
     */
    public static final String cloudControl = "cloudcontrol";
    public static final String CODE_50001012 = "50001012";
    public static final String CODE_21001032 = "21001032";
    public static final String CODE_80000256 = "80000256";
    public static final String CODE_50000915 = "50000915";
    public static final String CODE_30000949 = "30000949";
    public static final String CODE_50001010 = "50001010";
    public static final String CODE_80000332 = "80000332";
    public static final String CODE_40001374 = "40001374";
    public static final String CODE_80000264 = "80000264";
    public static final String CODE_50000204 = "50000204";
    public static final String share = "share";
    public static final String zyEngine = "zyengine";
    public static final String CODE_80000160 = "80000160";
    public static final String CODE_80000182 = "80000182";
    public static final String CODE_50000723 = "50000723";
    public static final String txFasong = "txfasong";
    public static final String CODE_50000203 = "50000203";
    public static final String CODE_80000096 = "80000096";
    /**
     * The value is "queding", with an e that the field name lacks. Lowercasing the name gives
     * "quding", which does not equal it.
     */
    public static final String quDing = "queding";
    public static final String CODE_30001003 = "30001003";
    /**
     * coinOff, coinOn and coinBar all begin with "coin". myCoin's value "mycoin" contains "coin"
     * but does not start with it, so startsWith("coin") and contains("coin") select different
     * sets.
     */
    public static final String coinOff = "coinoff";
    public static final String CODE_50000813 = "50000813";
    public static final String CODE_40001372 = "40001372";
    public static final String CODE_80000062 = "80000062";
    public static final String CODE_40001381 = "40001381";
    public static final String CODE_80000393 = "80000393";
    public static final String CODE_80000066 = "80000066";
    public static final String CODE_40001377 = "40001377";
    public static final String houXuanCiZhuYin = "houxuancizhuyin";
    /**
     * newPic2 holds the same "newpic". Deleting one of the two fields leaves callers of the other
     * unaffected, since each caller inlines its own copy of the literal.
     */
    public static final String newPic = "newpic";
    public static final String shiBieMoShi = "shibiemoshi";
    public static final String CODE_50000913 = "50000913";
    public static final String CODE_80000307 = "80000307";
    public static final String CODE_50000012 = "50000012";
    public static final String CODE_40000617 = "40000617";
    public static final String CODE_50000002 = "50000002";
    public static final String ziHaiDanMu = "zihaidanmu";
    public static final String CODE_80000303 = "80000303";
    public static final String CODE_20000723 = "20000723";
    public static final String CODE_80000094 = "80000094";
    public static final String CODE_80000071 = "80000071";
    public static final String CODE_80000016 = "80000016";
    public static final String CODE_80000418 = "80000418";
    public static final String CODE_80000403 = "80000403";
    public static final String CODE_80000417 = "80000417";
    public static final String gearToAssistant = "geartoassistant";
    public static final String CODE_30001066 = "30001066";
    /**
     * skinOnline2, skinLocal2 and skinDiy2 each repeat one of the three skin values, which gives
     * six fields for three distinct strings.
     */
    public static final String skinOnline = "skinonline";
    public static final String CODE_40001338 = "40001338";
    public static final String CODE_50000804 = "50000804";
    public static final String CODE_20001700 = "20001700";
    public static final String CODE_6 = "6";
    public static final String CODE_80000021 = "80000021";
    public static final String CODE_30000953 = "30000953";
    public static final String CODE_80000174 = "80000174";
    public static final String CODE_40001386 = "40001386";
    public static final String CODE_50000812 = "50000812";
    public static final String CODE_80000090 = "80000090";
    public static final String CODE_80000156 = "80000156";
    public static final String CODE_80000237 = "80000237";
    public static final String CODE_80000296 = "80000296";
    public static final String CODE_80000314 = "80000314";
    public static final String CODE_40000622 = "40000622";
    public static final String CODE_30000208 = "30000208";
    public static final String CODE_50002006 = "50002006";
    /**
     * Second name for "keyboardsearch". A switch that already has a case for keyboardSearch cannot
     * add one for this field, because the two case values would be equal.
     */
    public static final String keyboardSearch2 = "keyboardsearch";
    public static final String CODE_80000378 = "80000378";
    public static final String CODE_50000801 = "50000801";
    public static final String CODE_30000292 = "30000292";
    public static final String danZi = "danzi";
    /**
     * The value is the five letters "creat". "create" is a different, longer string and does not
     * equal it.
     */
    public static final String creat = "creat";
    public static final String CODE_30000500 = "30000500";
    public static final String keyBGame = "keybgame";
    public static final String CODE_50002007 = "50002007";
    /**
     * Another field holding "page". Any code that branches on page, page2 or page3 reaches the
     * same branch for each of them.
     */
    public static final String page2 = "page";
    public static final String CODE_40001271 = "40001271";
    public static final String shuaPing = "shuaping";
    public static final String CODE_80000284 = "80000284";
    public static final String CODE_80000088 = "80000088";
    public static final String CODE_80000359 = "80000359";
    /**
     * Repeats coinBar's value. Its hashCode equals coinBar's, since String.hashCode depends only
     * on the characters.
     */
    public static final String coinBar2 = "coinbar";
    public static final String CODE_40001373 = "40001373";
    public static final String CODE_40001321 = "40001321";
    public static final String CODE_80000396 = "80000396";
    public static final String CODE_40001350 = "40001350";
    public static final String CODE_15 = "15";
    public static final String CODE_50000613 = "50000613";
    public static final String CODE_30000931 = "30000931";
    public static final String CODE_80000095 = "80000095";
    public static final String CODE_20000722 = "20000722";
    public static final String CODE_50000506 = "50000506";
    public static final String CODE_40001327 = "40001327";
    public static final String CODE_50000013 = "50000013";
    public static final String CODE_80000039 = "80000039";
    public static final String CODE_80000381 = "80000381";
    public static final String CODE_80000304 = "80000304";
    public static final String CODE_13 = "13";
    public static final String CODE_40000502 = "40000502";
    public static final String CODE_20000728 = "20000728";
    public static final String CODE_80000073 = "80000073";
    public static final String CODE_50000006 = "50000006";
    public static final String CODE_30000983 = "30000983";
    public static final String CODE_80000004 = "80000004";
    public static final String appToAssistant = "apptoassistant";
    public static final String CODE_40001329 = "40001329";
    /**
     * skinLocal2 holds the same "skinlocal". All three skin values begin with "skin", so a prefix
     * check cannot separate local, online and DIY.
     */
    public static final String skinLocal = "skinlocal";
    public static final String CODE_80000020 = "80000020";
    public static final String CODE_40001072 = "40001072";
    public static final String CODE_80000245 = "80000245";
    public static final String guestIdCode = "guestidcode";
    public static final String CODE_80000201 = "80000201";
    /**
     * Second field for "newpic". Both names yield the same interned instance, so identity
     * comparison between them is true.
     */
    public static final String newPic2 = "newpic";
    public static final String CODE_80000005 = "80000005";
    public static final String gotoSearchButton = "gotosearchbutton";
    public static final String CODE_50000711 = "50000711";
    public static final String CODE_40001334 = "40001334";
    public static final String CODE_50001020 = "50001020";
    public static final String qianDao = "qiandao";
    public static final String CODE_80000092 = "80000092";
    public static final String changJingCiShiBai = "changjingcishibai";
    public static final String CODE_50000521 = "50000521";
    public static final String click4 = "click4";
    public static final String CODE_40001347 = "40001347";
    public static final String CODE_30000319 = "30000319";
    public static final String CODE_80000047 = "80000047";
    public static final String CODE_80000172 = "80000172";
    public static final String CODE_50001008 = "50001008";
    /**
     * Duplicates CODE_40000008. Renaming one field with an IDE refactor leaves the other field and
     * its callers unchanged.
     */
    public static final String CODE_40000008_2 = "40000008";
    public static final String CODE_30000864 = "30000864";
    public static final String CODE_80000367 = "80000367";
    public static final String CODE_50001001 = "50001001";
    public static final String CODE_80000112 = "80000112";
    public static final String CODE_80000350 = "80000350";
    public static final String punctuation = "punctuation";
    public static final String CODE_30000986 = "30000986";
    public static final String CODE_50000312 = "50000312";
    public static final String keyboardStock = "keyboardstock";
    public static final String CODE_80000030 = "80000030";
    public static final String CODE_30000333 = "30000333";
    public static final String CODE_40000609 = "40000609";
    /**
     * Keeps the capitals "DIY" like skinDiy. Lowercasing input before comparing would stop both
     * fields from matching, because neither value is all lowercase.
     */
    public static final String skinDiy2 = "skinDIY";
    public static final String myCoin = "mycoin";
    public static final String CODE_30000863 = "30000863";
    public static final String CODE_80000229 = "80000229";
    public static final String CODE_80000227 = "80000227";
    public static final String CODE_40000616 = "40000616";
    public static final String topRank = "toprank";
    public static final String CODE_80000026 = "80000026";
    public static final String CODE_80000333 = "80000333";
    /**
     * inviteFriend2 holds the same "invitefriend", so equals between the two fields is true, and a
     * map keyed by the two names alone would have one entry.
     */
    public static final String inviteFriend = "invitefriend";
    public static final String CODE_80000297 = "80000297";
    public static final String CODE_40001369 = "40001369";
    /**
     * CODE_40000604_2 repeats these digits. Sorting or deduplicating a list of all codes by value
     * reduces this pair to one element.
     */
    public static final String CODE_40000604 = "40000604";
    public static final String CODE_30000877 = "30000877";
    public static final String CODE_50000603 = "50000603";
    public static final String CODE_40000613 = "40000613";
    public static final String CODE_20000775 = "20000775";
    public static final String CODE_80000056 = "80000056";
    public static final String CODE_80000060 = "80000060";
    public static final String CODE_40001366 = "40001366";
    public static final String CODE_40001324 = "40001324";
    /**
     * guestTelCancel2 holds "guesttelcancel" too. This value, like the other guest values, begins
     * with "guest" and differs from them only after it.
     */
    public static final String guestTelCancel = "guesttelcancel";
    public static final String CODE_50000007 = "50000007";
    public static final String CODE_80000067 = "80000067";
    public static final String CODE_21001030 = "21001030";
    public static final String CODE_40001361 = "40001361";
    /**
     * "keyboard" is a prefix of keyboardSearch's and keyboardStock's values but not of keyBGame's
     * "keybgame", which diverges after "keyb".
     */
    public static final String keyboard = "keyboard";
    public static final String CODE_80000222 = "80000222";
    public static final String CODE_50000524 = "50000524";
    public static final String CODE_80000305 = "80000305";
    /**
     * The numeric values from "0" to "18" have one or two characters, so their length alone sets
     * them apart from the seven- and eight-digit codes.
     */
    public static final String CODE_4 = "4";
    public static final String CODE_80000253 = "80000253";
    public static final String CODE_40000806 = "40000806";
    public static final String CODE_80000058 = "80000058";
    public static final String CODE_80000135 = "80000135";
    public static final String CODE_50000616 = "50000616";
    public static final String CODE_40001353 = "40001353";
    public static final String CODE_80000099 = "80000099";
    public static final String CODE_7 = "7";
    public static final String CODE_40001326 = "40001326";
    /**
     * shortcutInput2 repeats this value. Like shortcutBack, the value begins with "shortcut", so a
     * prefix test on "shortcut" reaches both the input and back values.
     */
    public static final String shortcutInput = "shortcutinput";
    public static final String popup = "popup";
    /**
     * The value ends in "shibai", like changJingCiShiBai and reCiTiHuanShiBai. An endsWith test on
     * that text matches all three.
     */
    public static final String diCengWenJianTiHuanShiBai = "dicengwenjiantihuanshibai";
    public static final String CODE_20000611 = "20000611";
    /**
     * Same value as skinLocal. Because both fields are final and set from literals, neither can be
     * reassigned at run time to make them differ.
     */
    public static final String skinLocal2 = "skinlocal";
    public static final String CODE_80000254 = "80000254";
    public static final String CODE_30000304 = "30000304";
    public static final String CODE_80000397 = "80000397";
    public static final String CODE_80000059 = "80000059";
    public static final String CODE_21001007 = "21001007";
    public static final String CODE_50000727 = "50000727";
    public static final String CODE_80000184 = "80000184";
    public static final String CODE_40001352 = "40001352";
    public static final String CODE_80000165 = "80000165";
    public static final String CODE_50000810 = "50000810";
    public static final String CODE_20000101 = "20000101";
    public static final String CODE_50000308 = "50000308";
    public static final String CODE_50000206 = "50000206";
    public static final String CODE_50000211 = "50000211";
    public static final String CODE_50000725 = "50000725";
    /**
     * Repeats skinOnline's value. A reflection scan that groups fields by value puts these two
     * under one key.
     */
    public static final String skinOnline2 = "skinonline";
    public static final String CODE_80000358 = "80000358";
    public static final String txMouShi = "txmoushi";
    public static final String CODE_50000205 = "50000205";
    public static final String CODE_40000612 = "40000612";
    public static final String CODE_40001320 = "40001320";
    public static final String CODE_30000314 = "30000314";
    public static final String urlShareButton = "urlsharebutton";
    /**
     * Second field for "40000604". The _2 suffix is part of the name only; it adds nothing to the
     * text a caller sends or compares.
     */
    public static final String CODE_40000604_2 = "40000604";
    public static final String CODE_40001345 = "40001345";
    public static final String CODE_80000025 = "80000025";
    public static final String CODE_80000203 = "80000203";
    public static final String add = "add";
    /**
     * Highest of the short numeric values. It has two digits, so "18" does not equal "018", though
     * parseInt gives 18 for both.
     */
    public static final String CODE_18 = "18";
    public static final String CODE_80000402 = "80000402";
    public static final String biFeng = "bifeng";
    public static final String CODE_50000715 = "50000715";
    public static final String CODE_8 = "8";
    public static final String CODE_80000319 = "80000319";
    public static final String CODE_80000127 = "80000127";
    public static final String CODE_80000036 = "80000036";
    public static final String entrance = "entrance";
    public static final String CODE_80000012 = "80000012";
    public static final String CODE_80000046 = "80000046";
    public static final String CODE_50000605 = "50000605";
    public static final String CODE_40001355 = "40001355";
    public static final String CODE_80000052 = "80000052";
    public static final String CODE_40001365 = "40001365";
    public static final String CODE_40001298 = "40001298";
    public static final String CODE_20000511 = "20000511";
    public static final String CODE_50000612 = "50000612";
    public static final String CODE_50001015 = "50001015";
    public static final String CODE_80000315 = "80000315";
    public static final String CODE_80000211 = "80000211";
    public static final String searchPopupChange = "searchpopupchange";
    public static final String CODE_80000360 = "80000360";
    public static final String CODE_80000155 = "80000155";
    public static final String CODE_50000901 = "50000901";
    public static final String CODE_80000057 = "80000057";
    public static final String CODE_30000988 = "30000988";
    public static final String CODE_40001323 = "40001323";
    public static final String CODE_80000278 = "80000278";
    public static final String CODE_50001005 = "50001005";
    /**
     * Holds "2", the same as CODE_2. Passing either field produces the same string instance.
     */
    public static final String CODE_2_2 = "2";
    public static final String CODE_50001017 = "50001017";
    public static final String CODE_80000114 = "80000114";
    /**
     * reCiTiHuanChengGong, reCiTiHuanShiBai and reciXiaZaiLiang share the prefix "reci".
     * diCengTiHuanChengGong ends with the same "tihuanchenggong" as this value, so only a full
     * equals picks one.
     */
    public static final String reCiTiHuanChengGong = "recitihuanchenggong";
    public static final String guestPopup = "guestpopup";
    public static final String CODE_40001364 = "40001364";
    public static final String CODE_50002009 = "50002009";
    public static final String CODE_80000357 = "80000357";
    public static final String CODE_30000868 = "30000868";
    public static final String CODE_21001031 = "21001031";
    public static final String CODE_80000225 = "80000225";
    public static final String CODE_80000375 = "80000375";
    public static final String CODE_30000860 = "30000860";
    public static final String CODE_80000240 = "80000240";
    public static final String CODE_80000317 = "80000317";
    public static final String CODE_40001302 = "40001302";
    public static final String CODE_80000177 = "80000177";
    public static final String CODE_40000708 = "40000708";
    public static final String CODE_80000104 = "80000104";
    public static final String CODE_50001022 = "50001022";
    public static final String delete = "delete";
    public static final String mine = "mine";
    public static final String CODE_30001006 = "30001006";
    public static final String CODE_80000050 = "80000050";
    public static final String CODE_80000248 = "80000248";
    public static final String CODE_80000117 = "80000117";
    public static final String CODE_80000408 = "80000408";
    public static final String CODE_80000032 = "80000032";
    public static final String CODE_50002015 = "50002015";
    public static final String CODE_80000083 = "80000083";
    public static final String CODE_80000280 = "80000280";
    public static final String CODE_50000807 = "50000807";
    public static final String CODE_80000150 = "80000150";
    /**
     * entry and entrance share the prefix "entr". "entry" is not a prefix of "entrance", so
     * startsWith(entry) does not match entrance.
     */
    public static final String entry = "entry";
    public static final String CODE_30000936 = "30000936";
    public static final String CODE_80000130 = "80000130";
    public static final String guestBingding = "guestbingding";
    public static final String CODE_50000809 = "50000809";
    public static final String CODE_80000048 = "80000048";
    public static final String CODE_80000323 = "80000323";
    /**
     * CODE_1_2, six lines down, holds the same "1". A caller comparing against either gets
     * identical results.
     */
    public static final String CODE_1 = "1";
    public static final String CODE_11 = "11";
    public static final String CODE_50000731 = "50000731";
    public static final String CODE_80000376 = "80000376";
    public static final String CODE_80000042 = "80000042";
    public static final String CODE_80000312 = "80000312";
    /**
     * Duplicate of CODE_1. As with every pair here, equals, == and hashCode all agree between the
     * two fields.
     */
    public static final String CODE_1_2 = "1";
    public static final String CODE_30001007 = "30001007";
    public static final String txRuKou = "txrukou";
    public static final String shopBanner = "shopbanner";
    public static final String CODE_30001008 = "30001008";
    public static final String CODE_80000394 = "80000394";
    public static final String CODE_30000938 = "30000938";
    public static final String CODE_40001336 = "40001336";
    public static final String CODE_30000528 = "30000528";
    public static final String CODE_30000884 = "30000884";
    public static final String diCengTiHuanChengGong = "dicengtihuanchenggong";
    public static final String CODE_80000322 = "80000322";
    public static final String CODE_50000607 = "50000607";
    public static final String CODE_80000018 = "80000018";
    public static final String CODE_21001029 = "21001029";
    public static final String CODE_80000293 = "80000293";
    public static final String CODE_50000917 = "50000917";
    public static final String CODE_50000803 = "50000803";
    public static final String CODE_80000118 = "80000118";
    public static final String CODE_20000725 = "20000725";
    public static final String CODE_40001362 = "40001362";
    public static final String CODE_40001331 = "40001331";
    public static final String CODE_80000335 = "80000335";
    public static final String CODE_30000862 = "30000862";
    public static final String CODE_80000108 = "80000108";
    public static final String CODE_30000984 = "30000984";
    public static final String CODE_40001296 = "40001296";
    public static final String CODE_80000181 = "80000181";
    /**
     * Repeats guestTelCancel. Because the value is inlined, a compiled caller holds the literal
     * itself and does not record which of the two names it was written with.
     */
    public static final String guestTelCancel2 = "guesttelcancel";
    public static final String CODE_50000014 = "50000014";
    public static final String CODE_30000933 = "30000933";
    public static final String CODE_80000017 = "80000017";
    public static final String CODE_80000045 = "80000045";
    public static final String CODE_50000902 = "50000902";
    public static final String CODE_40001349 = "40001349";
    public static final String CODE_80000399 = "80000399";
    public static final String CODE_40001388 = "40001388";
    public static final String CODE_40001378 = "40001378";
    public static final String click3 = "click3";
    public static final String CODE_50002013 = "50002013";
    public static final String CODE_50000410 = "50000410";
    public static final String CODE_80000409 = "80000409";
    public static final String CODE_30000296 = "30000296";
    public static final String CODE_80000226 = "80000226";
    public static final String privateRemind = "privateremind";
    public static final String CODE_80000027 = "80000027";
    public static final String show = "show";
    public static final String CODE_30000322 = "30000322";
    public static final String CODE_50000003 = "50000003";
    public static final String CODE_50000907 = "50000907";
    public static final String CODE_80000109 = "80000109";
    public static final String CODE_50000818 = "50000818";
    public static final String CODE_80000355 = "80000355";
    public static final String CODE_80000123 = "80000123";
    public static final String CODE_50000816 = "50000816";
    public static final String CODE_30000313 = "30000313";
    public static final String CODE_30000990 = "30000990";
    public static final String CODE_80000015 = "80000015";
    public static final String CODE_40001333 = "40001333";
    public static final String CODE_80000373 = "80000373";
    public static final String CODE_30000191 = "30000191";
    public static final String gengDuoSheZhi = "gengduoshezhi";
    public static final String CODE_80000107 = "80000107";
    public static final String CODE_40000006 = "40000006";
    public static final String CODE_80000102 = "80000102";
    public static final String CODE_50001013 = "50001013";
    public static final String CODE_50000070 = "50000070";
    public static final String CODE_30001069 = "30001069";
    public static final String CODE_30000866 = "30000866";
    public static final String CODE_50001014 = "50001014";
    public static final String searchPopup = "searchpopup";
    public static final String CODE_30001092 = "30001092";
    public static final String CODE_40001348 = "40001348";
    public static final String CODE_30000867 = "30000867";
    public static final String CODE_80000077 = "80000077";
    public static final String CODE_16 = "16";
    public static final String expressShop = "expressshop";
    public static final String CODE_80000132 = "80000132";
    public static final String CODE_50000306 = "50000306";
    public static final String CODE_80000309 = "80000309";
    public static final String CODE_80000175 = "80000175";
    public static final String CODE_50001011 = "50001011";
    public static final String CODE_80000331 = "80000331";
    public static final String CODE_80000391 = "80000391";
    public static final String CODE_80000168 = "80000168";
    public static final String superVideo = "supervideo";
    public static final String CODE_30001067 = "30001067";
    public static final String taskPopWindowStart = "taskpopwindowstart";
    public static final String CODE_80000316 = "80000316";
    public static final String CODE_80000070 = "80000070";
    public static final String CODE_80000292 = "80000292";
    public static final String CODE_50000010 = "50000010";
    public static final String CODE_40001358 = "40001358";
    /**
     * Same value as shortcutBack. Removing shortcutBack would not change this field's value.
     */
    public static final String shortcutBack2 = "shortcutback";
    /**
     * Carries a 2 suffix, but no other field holds "wangzai". wangZaiWenAn's value "wangzaiwenan"
     * starts with this text, so only equals, not startsWith, separates the two.
     */
    public static final String wangZai2 = "wangzai";
    /**
     * Begins with "cloudcontrol", the value of cloudControl. Checking the shorter value with
     * startsWith first would send this value down the same branch.
     */
    public static final String cloudControlledJump = "cloudcontrolledjump";
    public static final String CODE_40001391 = "40001391";
    public static final String CODE_80000044 = "80000044";
    public static final String CODE_80000341 = "80000341";
    public static final String CODE_80000129 = "80000129";
    /**
     * "unlocklabel", the value of unlockLabel and unlockLabel2, is a prefix of this
     * "unlocklabelcg", so a prefix match on the shorter value also accepts this one.
     */
    public static final String unlockLabelCg = "unlocklabelcg";
    public static final String topTab = "toptab";
    public static final String CODE_50000209 = "50000209";
    public static final String CODE_80000178 = "80000178";
    public static final String CODE_80000318 = "80000318";
    public static final String CODE_80000247 = "80000247";
    public static final String CODE_30000331 = "30000331";
    public static final String CODE_80000019 = "80000019";
    public static final String CODE_70000501 = "70000501";
    public static final String CODE_50000015 = "50000015";
    public static final String CODE_30001063 = "30001063";
    public static final String CODE_80000273 = "80000273";
    public static final String CODE_80000176 = "80000176";
    public static final String CODE_30000510 = "30000510";
    public static final String CODE_50001009 = "50001009";
    public static final String CODE_30000288 = "30000288";
    /**
     * Repeats CODE_30000959. A search for callers by field name finds only one of the two, while a
     * search by the digits finds both.
     */
    public static final String CODE_30000959_2 = "30000959";
    public static final String CODE_30000280 = "30000280";
    public static final String CODE_50001003 = "50001003";
    public static final String CODE_30000326 = "30000326";
    public static final String CODE_80000266 = "80000266";
    public static final String CODE_80000173 = "80000173";
    public static final String CODE_20000776 = "20000776";
    /**
     * Second name for "invitefriend". A reverse lookup from value to name returns one of the two
     * names at most.
     */
    public static final String inviteFriend2 = "invitefriend";
    public static final String CODE_80000395 = "80000395";
    public static final String CODE_80000093 = "80000093";
    public static final String CODE_80000028 = "80000028";
    public static final String youXiYuYinMaiKeFengPage = "youxiyuyinmaikefengpage";
    public static final String CODE_30000290 = "30000290";
    public static final String CODE_80000031 = "80000031";
    public static final String CODE_50000800 = "50000800";
    public static final String CODE_30000964 = "30000964";
    public static final String CODE_50002011 = "50002011";
    public static final String CODE_80000283 = "80000283";
    public static final String CODE_20000503 = "20000503";
    public static final String CODE_80000128 = "80000128";
    public static final String CODE_30000325 = "30000325";
    public static final String CODE_50000610 = "50000610";
    public static final String CODE_80000267 = "80000267";
    public static final String CODE_80000115 = "80000115";
    public static final String CODE_30000874 = "30000874";
    public static final String CODE_40001325 = "40001325";
    /**
     * Seven digits, like CODE_4001402 and CODE_4001501. It differs from CODE_4001501 only in its
     * last digit.
     */
    public static final String CODE_4001502 = "4001502";
    public static final String CODE_80000081 = "80000081";
    public static final String CODE_80000241 = "80000241";
    public static final String CODE_50000304 = "50000304";
    public static final String CODE_80000206 = "80000206";
    public static final String CODE_80000134 = "80000134";
    public static final String CODE_80000180 = "80000180";
    public static final String CODE_40001069 = "40001069";
    public static final String CODE_80000268 = "80000268";
    public static final String CODE_30000324 = "30000324";
    public static final String CODE_80000167 = "80000167";
    public static final String CODE_40000621 = "40000621";
    public static final String CODE_80000351 = "80000351";
    public static final String CODE_14 = "14";
    public static final String CODE_30000229 = "30000229";
    public static final String CODE_80000179 = "80000179";
    public static final String CODE_80000407 = "80000407";
    public static final String CODE_30000952 = "30000952";
    public static final String CODE_80000199 = "80000199";
    public static final String CODE_40000704 = "40000704";
    public static final String CODE_40001357 = "40001357";
    public static final String CODE_50000728 = "50000728";
    public static final String goldTimer = "goldtimer";
    public static final String CODE_80000209 = "80000209";
    public static final String CODE_80000080 = "80000080";
    public static final String CODE_50000724 = "50000724";
    public static final String CODE_80000405 = "80000405";
    public static final String CODE_50000618 = "50000618";
    public static final String CODE_80000084 = "80000084";
    public static final String CODE_30000193 = "30000193";
    public static final String shouHuiDanMu = "shouhuidanmu";
    public static final String expressionIcon = "expressionicon";
    public static final String changJingCiChengGong = "changjingcichenggong";
    public static final String CODE_40000603 = "40000603";
    public static final String CODE_20000502 = "20000502";
    /**
     * Holds "smallgame". samllGame further down holds "samllgame", a different string of the same
     * length, so equals between the two is false and each matches only its own text.
     */
    public static final String smallGame = "smallgame";
    public static final String CODE_80000166 = "80000166";
    public static final String CODE_80000249 = "80000249";
    public static final String CODE_80000124 = "80000124";
    public static final String CODE_40000614 = "40000614";
    public static final String CODE_20001900 = "20001900";
    public static final String CODE_30001005 = "30001005";
    public static final String CODE_30000507 = "30000507";
    public static final String txWenZiYinDao = "txwenziyindao";
    public static final String CODE_80000098 = "80000098";
    public static final String CODE_80000034 = "80000034";
    public static final String CODE_80000368 = "80000368";
    public static final String CODE_30000505 = "30000505";
    public static final String CODE_30000320 = "30000320";
    public static final String CODE_30000881 = "30000881";
    public static final String CODE_80000275 = "80000275";
    public static final String CODE_20000726 = "20000726";
    public static final String CODE_50000316 = "50000316";
    public static final String CODE_30000980 = "30000980";
    public static final String CODE_30000940 = "30000940";
    public static final String CODE_80000121 = "80000121";
    public static final String CODE_40001390 = "40001390";
    /**
     * Repeats redPacket's value. Either name can stand in for the other in a comparison without
     * changing the result.
     */
    public static final String redPacket2 = "redpacket";
    /**
     * Seven-digit code that shares the prefix "400140" with CODE_4001402 and CODE_4001403. It is
     * the third of that group.
     */
    public static final String CODE_4001404 = "4001404";
    public static final String CODE_40001249 = "40001249";
    public static final String taskPopWindowClose = "taskpopwindowclose";
    public static final String rankDownload = "rankdownload";
    public static final String download = "download";
    public static final String CODE_50000310 = "50000310";
    public static final String CODE_40001371 = "40001371";
    public static final String CODE_80000157 = "80000157";
    public static final String click1 = "click1";
    public static final String reCiTiHuanShiBai = "recitihuanshibai";
    public static final String CODE_40000504 = "40000504";
    public static final String CODE_17 = "17";
    public static final String CODE_50000511 = "50000511";
    public static final String CODE_80000064 = "80000064";
    public static final String CODE_50000011 = "50000011";
    public static final String CODE_80000415 = "80000415";
    public static final String urlSharePlanOne = "urlshareplanone";
    /**
     * Seven digits. Together with CODE_4001502 it forms a pair that shares the prefix "400150".
     */
    public static final String CODE_4001501 = "4001501";
    public static final String CODE_40000709 = "40000709";
    public static final String CODE_50000322 = "50000322";
    public static final String CODE_5 = "5";
    public static final String checkIn = "checkin";
    public static final String CODE_50000210 = "50000210";
    public static final String CODE_30000230 = "30000230";
    public static final String CODE_80000040 = "80000040";
    public static final String CODE_40001387 = "40001387";
    public static final String CODE_50002012 = "50002012";
    public static final String CODE_50000510 = "50000510";
    public static final String CODE_80000281 = "80000281";
    public static final String CODE_40000606 = "40000606";
    public static final String CODE_80000131 = "80000131";
    public static final String CODE_50000734 = "50000734";
    public static final String CODE_80000002 = "80000002";
    public static final String CODE_50000817 = "50000817";
    public static final String CODE_40001380 = "40001380";
    public static final String CODE_30000291 = "30000291";
    public static final String CODE_80000022 = "80000022";
    public static final String CODE_50000005 = "50000005";
    public static final String CODE_80000276 = "80000276";
    public static final String CODE_40001383 = "40001383";
    public static final String CODE_80000259 = "80000259";
    public static final String CODE_80000371 = "80000371";
    public static final String CODE_20001500 = "20001500";
    public static final String CODE_80000354 = "80000354";
    public static final String CODE_80000282 = "80000282";
    public static final String CODE_80000372 = "80000372";
    public static final String urlShare = "urlshare";
    public static final String CODE_40000004 = "40000004";
    public static final String CODE_40001301 = "40001301";
    public static final String CODE_80000089 = "80000089";
    public static final String searchButton = "searchbutton";
    public static final String CODE_80000068 = "80000068";
    /**
     * Comes after openOther2 and holds the same "openother". The pair behave as one value anywhere
     * a string comparison decides the outcome.
     */
    public static final String openOther = "openother";
    public static final String CODE_80000091 = "80000091";
    public static final String click2 = "click2";
    public static final String CODE_40000807 = "40000807";
    /**
     * Same "guestidcode" as guestIdCode. Both begin with "guest", like the other guest values.
     */
    public static final String guestIdCode2 = "guestidcode";
    public static final String CODE_40001363 = "40001363";
    public static final String CODE_40000602 = "40000602";
    public static final String CODE_50000515 = "50000515";
    /**
     * Third field for "page". Adding all three to a HashSet leaves the set with a single element.
     */
    public static final String page3 = "page";
    public static final String CODE_70000102 = "70000102";
    public static final String CODE_80000049 = "80000049";
    public static final String CODE_50000611 = "50000611";
    public static final String CODE_80000207 = "80000207";
    /**
     * popBall2, six lines below, repeats "popball". A switch with a case for this field cannot
     * also have one for popBall2.
     */
    public static final String popBall = "popball";
    public static final String CODE_50000608 = "50000608";
    public static final String CODE_80000119 = "80000119";
    public static final String CODE_30000880 = "30000880";
    public static final String youXiJianPanPage = "youxijianpanpage";
    /**
     * Repeats guestBingding's value "guestbingding". This value differs from guestRebinding's
     * "guestrebinding" in its middle letters, so the two do not match each other.
     */
    public static final String guestBingding2 = "guestbingding";
    /**
     * Second field for "popball". It has the same hashCode as popBall and lands in the same
     * HashMap bucket.
     */
    public static final String popBall2 = "popball";
    public static final String CODE_80000009 = "80000009";
    public static final String CODE_30001053 = "30001053";
    public static final String CODE_30000950 = "30000950";
    public static final String CODE_20000000 = "20000000";
    public static final String CODE_80000087 = "80000087";
    public static final String CODE_80000103 = "80000103";
    public static final String CODE_80000294 = "80000294";
    public static final String CODE_50000615 = "50000615";
    public static final String CODE_50000520 = "50000520";
    public static final String CODE_30000531 = "30000531";
    public static final String CODE_40001330 = "40001330";
    public static final String CODE_80000105 = "80000105";
    public static final String CODE_30000532 = "30000532";
    public static final String CODE_80000339 = "80000339";
    public static final String CODE_50000732 = "50000732";
    public static final String CODE_80000290 = "80000290";
    public static final String CODE_40000608 = "40000608";
    /**
     * Holds "3", like CODE_3. Integer.valueOf on either returns an Integer equal to 3.
     */
    public static final String CODE_3_2 = "3";
    public static final String CODE_50000908 = "50000908";
    public static final String CODE_80000054 = "80000054";
    public static final String CODE_80000353 = "80000353";
    public static final String CODE_80000079 = "80000079";
    public static final String youXiYuYinJianPanPage = "youxiyuyinjianpanpage";
    public static final String CODE_40001351 = "40001351";
    public static final String CODE_80000106 = "80000106";
    public static final String CODE_80000043 = "80000043";
    public static final String CODE_50000729 = "50000729";
    public static final String CODE_50000513 = "50000513";
    public static final String CODE_50000737 = "50000737";
    public static final String CODE_40000201 = "40000201";
    public static final String CODE_80000230 = "80000230";
    public static final String CODE_80000126 = "80000126";
    public static final String CODE_50000614 = "50000614";
    /**
     * Placed after unlockLabel2 but holding the same "unlocklabel". This value is also a prefix of
     * unlockLabelCg's value.
     */
    public static final String unlockLabel = "unlocklabel";
    public static final String CODE_30000873 = "30000873";
    public static final String CODE_30000882 = "30000882";
    public static final String CODE_30000982 = "30000982";
    /**
     * Repeats shortcutInput. Both values begin with "shortcut", as do shortcutBack and
     * shortcutBack2.
     */
    public static final String shortcutInput2 = "shortcutinput";
    public static final String CODE_50000500 = "50000500";
    public static final String CODE_80000308 = "80000308";
    public static final String CODE_80000410 = "80000410";
    public static final String CODE_20000601 = "20000601";
    public static final String CODE_30000529 = "30000529";
    public static final String CODE_20000401 = "20000401";
    public static final String dieXie = "diexie";
    public static final String CODE_40000009 = "40000009";
    public static final String CODE_30001009 = "30001009";
    public static final String CODE_80000069 = "80000069";
    public static final String CODE_80000136 = "80000136";
    public static final String wangZaiWenAn = "wangzaiwenan";
    public static final String CODE_30000861 = "30000861";
    public static final String CODE_50000909 = "50000909";
    public static final String CODE_80000321 = "80000321";
    public static final String CODE_50000722 = "50000722";
    public static final String CODE_40001300 = "40001300";
    public static final String coinOn = "coinon";
    public static final String CODE_80000085 = "80000085";
    public static final String CODE_50000317 = "50000317";
    public static final String CODE_80000400 = "80000400";
    /**
     * Holds "samllgame", not "smallgame". Input spelled "smallgame" matches smallGame only, and
     * input spelled "samllgame" matches this field only.
     */
    public static final String samllGame = "samllgame";
    public static final String CODE_20000720 = "20000720";
    public static final String CODE_40001295 = "40001295";
    /**
     * Shares the "reci" prefix with reCiTiHuanChengGong and reCiTiHuanShiBai. It ends in "liang",
     * which none of the others do.
     */
    public static final String reciXiaZaiLiang = "recixiazailiang";
    public static final String CODE_80000412 = "80000412";
    public static final String CODE_80000010 = "80000010";
    public static final String CODE_40001379 = "40001379";
    public static final String CODE_80000324 = "80000324";
    public static final String CODE_20000005 = "20000005";
    /**
     * Same value as guestRebinding. Once inlined, a call site keeps "guestrebinding" even if
     * either field is later given a different literal, until that caller is recompiled.
     */
    public static final String guestRebinding2 = "guestrebinding";
    /**
     * Lowercase like most labels. equals fails for input written "textPushing" with a capital P.
     */
    public static final String textPushing = "textpushing";
    public static final String CODE_50000916 = "50000916";
    public static final String CODE_80000361 = "80000361";
    public static final String CODE_50002016 = "50002016";
    public static final String CODE_40000615 = "40000615";
    public static final String CODE_80000250 = "80000250";
    public static final String CODE_30001093 = "30001093";
    /**
     * Last field in the class. Because every member is a static literal constant, placing a new
     * one here or anywhere else in the class body leaves the existing values and their access
     * unchanged.
     */
    public static final String CODE_80000262 = "80000262";

}
