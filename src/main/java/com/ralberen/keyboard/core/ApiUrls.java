/*
 * Builds the server endpoints by string concatenation during static initialisation: HOST first,
 * then the API and PAGE prefixes, then each path. Constants are grouped by feature. The many alias
 * names are computed from one base constant, so editing the base moves every alias with it.
 * AgreementUrls and the ApiService callers take these as full URLs.
 */
package com.ralberen.keyboard.core;

import android.preference.PreferenceManager;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.network.protocol.ServerHosts;

/**
 * Every server call's URL. The host is read once, when the class loads, from the setting that
 * SettingsStore.setEngineeringLairHost writes ("engineering_lair_host", default preferences), else
 * ServerHosts.DEFAULT_HOST. Names that are aliases of one server function share one path.
 */
public class ApiUrls {
    /**
     * This read runs at the first use of any ApiUrls field, or of AgreementUrls. A host stored
     * after that point takes effect only in a new process.
     */
    public static final String HOST = PreferenceManager.getDefaultSharedPreferences(ContextUtils.getContext())
            .getString("engineering_lair_host", ServerHosts.DEFAULT_HOST);
    /**
     * Declared after HOST because static initialisers run in text order, and every later constant
     * is built on these two prefixes.
     */
    private static final String API = HOST + "/api";
    private static final String PAGE = HOST + "/page";

    /**
     * Not a URL: a plain value kept with the endpoints.
     */
    public static final String DEFAULT_TAG = "default";

    // Membership goods
    public static final String PHRASE_VIP_GOODS = API + "/vip/goods";
    /**
     * Five names share one path with PHRASE_VIP_GOODS. To point one of them elsewhere, give it its
     * own path; editing PHRASE_VIP_GOODS moves all six.
     */
    public static final String VIP_GOODS_LIST = PHRASE_VIP_GOODS;
    public static final String SVIP_GOODS_LIST = PHRASE_VIP_GOODS;
    public static final String GOODS_LIST = PHRASE_VIP_GOODS;
    public static final String GOODS_LIST_URL = PHRASE_VIP_GOODS;
    public static final String VIP_INFO = PHRASE_VIP_GOODS;
    public static final String SUBSCRIBE_STATUS = API + "/vip/subscribe/status";
    public static final String COUPON_LIST = API + "/vip/coupons";
    // The user's feedback: content and contact
    public static final String FEEDBACK = API + "/feedback";

    // Orders
    public static final String CREATE_ORDER = API + "/pay/order/create";
    /**
     * The pay and create-order names share one path; QUERY_PAY_URL is the separate path for
     * checking an order.
     */
    public static final String PAY_ORDER = CREATE_ORDER;
    public static final String PAY_ORDER_URL = CREATE_ORDER;
    public static final String CREATE_ORDER_URL = CREATE_ORDER;
    public static final String QUERY_PAY_URL = API + "/pay/order/query";

    // Free search and read counts
    public static final String SEARCH_NUMBER = API + "/search/number";
    /**
     * REPORT is only an alias of the search-count report, not a general report endpoint.
     */
    public static final String REPORT_SEARCH_NUMBER = API + "/search/number/report";
    public static final String REPORT = REPORT_SEARCH_NUMBER;

    // Phrases
    public static final String PHRASE_CATEGORY = API + "/phrase/category";
    /**
     * The theme-list and theme-detail-list names are aliases of the phrase list.
     */
    public static final String PHRASE_LIST = API + "/phrase/list";
    public static final String PHRASE_THEME_LIST = PHRASE_LIST;
    public static final String THEME_DETAIL_LIST = PHRASE_LIST;
    public static final String SEARCH_MESSAGE = API + "/phrase/search";
    public static final String PHRASE_SEND_REPORT = API + "/phrase/send/report";
    /**
     * A lower-case alias of PHRASE_SEND_REPORT.
     */
    public static final String sendReportUrl = PHRASE_SEND_REPORT;
    public static final String WX_EMOJI_URL = API + "/phrase/wx-emoji";

    // Chat examples and analysis articles
    public static final String ARTICLE_LIST = API + "/article/list";
    /**
     * Four aliases of ARTICLE_LIST; all five names hit one path.
     */
    public static final String ARTICLE_EXAMPLE_URL = ARTICLE_LIST;
    public static final String ARTICLE_EXAMPLE_LIST = ARTICLE_LIST;
    public static final String ARTICLE_LIST_URL = ARTICLE_LIST;
    public static final String ARTICLE_EXAMPLES_URL = ARTICLE_LIST;
    /**
     * Two aliases follow, so three names share the collected-articles path.
     */
    public static final String ARTICLE_COLLECT_LIST = API + "/article/collect/list";
    public static final String ARTICLE_COLLECT_LIST_URL = ARTICLE_COLLECT_LIST;
    public static final String COLLECTED_EXAMPLES_URL = ARTICLE_COLLECT_LIST;
    /**
     * DETAIL and COLLECT sit under /article, apart from the /love detail and collect paths below.
     */
    public static final String DETAIL = API + "/article/detail";
    public static final String COLLECT = API + "/article/collect";

    // Love articles
    public static final String ARTICLE_LOVE_CATEGORY = API + "/love/category";
    public static final String ARTICLE_LOVE_LIST = API + "/love/list";
    public static final String ARTICLE_LOVE_COLLECT_LIST = API + "/love/collect/list";
    /**
     * Despite its name, ARTICLE_DETAIL points into /love, not /article.
     */
    public static final String ARTICLE_DETAIL = API + "/love/detail";
    public static final String COLLECT_ADD = API + "/love/collect/add";
    public static final String COLLECT_CANCEL = API + "/love/collect/cancel";
    public static final String ARTICLE_NUMBER_QUERY = API + "/love/number";
    public static final String ARTICLE_NUMBER_REPORT = API + "/love/number/report";

    // Courses
    public static final String COURSE_LIST = API + "/course/list";
    public static final String COURSE_DETAIL = API + "/course/detail";
    public static final String COURSE_RECOMMEND = API + "/course/recommend";
    public static final String ADD_COLLECT = API + "/course/collect/add";
    public static final String REMOVE_COLLECT = API + "/course/collect/remove";
    public static final String my_course_collect = API + "/course/collect/list";
    /**
     * A course path despite the ARTICLE prefix; FREE_GIFT_ORDER_LIST reuses it.
     */
    public static final String ARTICLE_ORDER_LIST = API + "/course/orders";
    public static final String FREE_GIFT_ORDER_LIST = ARTICLE_ORDER_LIST;

    // Friend-circle copy
    public static final String TAG_LIST = API + "/friend/tags";
    public static final String FRIEND_DYNAMIC_LIST = API + "/friend/list";
    public static final String FRIEND_COLLECT_LIST = API + "/friend/collect/list";

    // Expressions
    public static final String EMOJI_CATEGORY = API + "/emoji/category";
    /**
     * CATEGORY is a bare alias of the emoji category path, not a general category endpoint.
     */
    public static final String EMOJI_CATEGORY_LIST = EMOJI_CATEGORY;
    public static final String CATEGORY = EMOJI_CATEGORY;
    /**
     * THEME_DETAIL and THEME_EMOJIS are one path.
     */
    public static final String THEME_DETAIL = API + "/emoji/theme/emojis";
    public static final String THEME_EMOJIS = THEME_DETAIL;
    public static final String EMOJI_RANK = API + "/emoji/rank";
    public static final String EXPRESSION_BANNER = API + "/emoji/banner";
    public static final String ADD_THEME = API + "/emoji/theme/add";
    // The GIFs for a typed word (keyword; DEFAULT_TAG for an empty field)
    public static final String GIF_SEARCH = API + "/emoji/gif/search";
    public static final String SPECIAL_USER_GUIDE = API + "/guide/special";
    public static final String SPECIAL_USER_GUIDE_CLEAR = API + "/guide/special/clear";
    public static final String UPLOAD_LOG = API + "/log/upload";

    // Fonts
    public static final String SUGGESTION_FONT = API + "/font/suggestion";
    public static final String UPLOAD_FONT_ID = API + "/font/use";

    // Lexicons
    public static final String LEXICON_LIST = API + "/lexicon/list";
    /**
     * Despite the _URL suffix, this is a different path from LEXICON_LIST, not an alias.
     */
    public static final String LEXICON_LIST_URL = API + "/lexicon/all";
    public static final String ADD_LEXICON = API + "/lexicon/add";
    public static final String AREA_LIST = API + "/lexicon/areas";

    // The blossom texts: tabs of decorated texts
    public static final String BLOSSOM_LIST = API + "/blossom/list";
    // The cloud pinyin: the server's words for a typed pinyin (pinyin)
    public static final String CLOUD_PINYIN = API + "/cloud/pinyin";

    // Misc
    public static final String CHECK_LEGAL_URL = API + "/text/check";
    public static final String UPLOAD_AVATAR = API + "/avatar/upload";
    public static final String AD_LOG = API + "/ad/log";

    // Web pages
    public static final String SERVICE_AGREEMENT_URL = PAGE + "/vip-agreement";
    /**
     * Eight aliases follow, so nine names share the membership agreement page.
     */
    public static final String AGREEMENT_URL = SERVICE_AGREEMENT_URL;
    public static final String serviceAgreementUrl = SERVICE_AGREEMENT_URL;
    public static final String VIP_SERVICE_AGREEMENT = SERVICE_AGREEMENT_URL;
    public static final String VIP_AGREEMENT_URL = SERVICE_AGREEMENT_URL;
    public static final String VIP_PROTOCOL_URL = SERVICE_AGREEMENT_URL;
    public static final String MEMBER_AGREEMENT_URL = SERVICE_AGREEMENT_URL;
    public static final String MEMBER_PROTOCOL = SERVICE_AGREEMENT_URL;
    public static final String SVIP_AGREEMENT = SERVICE_AGREEMENT_URL;
    /**
     * The remaining pages each have their own path and no aliases.
     */
    public static final String ALIPAY_AGREEMENT_URL = PAGE + "/alipay-agreement";
    public static final String DELETE_ACCOUNT_URL = PAGE + "/delete-account";
    public static final String MINE_BANNER_URL = PAGE + "/mine-banner";
    public static final String ACTIVE_PAGE_URL = PAGE + "/active";
}
