/*
 * Wraps a native input-method library (loaded once from "csk2adapter") behind a lazily created
 * singleton, and turns its array-filling calls into candidate lists. setupSession must run first:
 * it sizes the result buffers from counts the native side reports and fills the static flag masks
 * that every is*Flag test reads. After selectLanguage and setSearchMode, queryCandidates sends
 * typed input to the pinyin, digit-pinyin, stroke, zhuyin, Latin or association matcher, and
 * fetchMoreCandidates pages on. Paging works from offsets kept in the shared matchResult,
 * pinyinMatchResult, currentInput and currentPrefix; consumeMatchedLength resets them after a
 * commit. The class also builds weighted touch-correction encodings per typed key and loads and
 * saves user, contact and update-word files in the app's files directory.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ralberen.keyboard.core.EditorInfoTracker;
import com.ralberen.keyboard.ContactDataLoader;
import com.ralberen.keyboard.ContactsLoadListener;
import com.ralberen.keyboard.ExternalKeyboardUtil;
import com.ralberen.keyboard.KeyNeighbors;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.latinime.CloudEncodeDataProp;
import com.ralberen.keyboard.latinime.CorrectionKeyProperty;
import com.ralberen.keyboard.latinime.KmxLanguage;
import com.ralberen.keyboard.latinime.LanguageProperties;
import com.ralberen.keyboard.latinime.MatchResult;
import com.ralberen.keyboard.latinime.PinyinCandidateFlags;
import com.ralberen.keyboard.latinime.PinyinMatchResult;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.latinime.SymbolManager;
import com.ralberen.keyboard.util.InputTraceRecorder;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.permission.PermissionChecker;
import com.cyralin.llibrary.permission.Permissions;
import com.cyralin.llibrary.utils.AppEnv;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Engine {

	/**
	 * Data file names. reloadBdbModel and reloadNgramModel join some of them onto the app's files
	 * directory; the others appear here only as keys of fileChecksums.
	 */
	public static final String ENG_NGRAM_FILE = "eng_ngram.bin";
	public static final String ENG_LEX_FILE = "eng_lex.bin";
	public static final String PRE_DEL_TRA_FILE = "pre_del_tra_sub_m_id.bin";
	public static final String MYA_BASE_DICT_FILE = "mya_base_dict.bin";
	public static final String MYA_FST_SP_FILE = "mya_fst_sp.bin";

	public static final String UPDATE_WORDS_FILE = "update_words.bin";
	public static final String PINYIN_ID_FILE = "pinyin_id.bin";
	public static final String NUM2PY_ID_ADD_FILE = "num2py_id_add.bin";
	public static final String NUM_MODEL_FILE = "num_model.bin";
	public static final String BDB_MODEL_FILE = "bdb_model.bin";
	public static final String SYL_MODEL_FILE = "syl_model.bin";
	public static final String GRAM1_FILE = "gram1.bin";
	public static final String GRAM2_FILE = "gram2.bin";
	public static final String GRAM3_TABLE_FILE = "gram3_table.bin";
	public static final String NDB_HAN_FILE = "ndb_han_1070.le";

	public static final String BLACK_WORD_FILE = "black_word.bin";


	public static final String UNIWID_FILE = "uniwid.bin";
	public static final String UNIBI_NUM_SCORE_FILE = "unibi_num_score.bin";
	public static final String UNIBI_PY_SHORT_SCORE_FILE = "unibi_py_short_score.bin";
	public static final String BMES_PEMIT_FILE = "bmes_pemit.bin";

	public static final String DICT_PINYIN_FILE = "dict_pinyin.dat";
	public static final String ZYCODE_TABLE_FILE = "zycode_table.bin";

	/**
	 * Maps each data file name to a 32-hex-digit digest string. The static block below fills it
	 * once at class initialisation, keyed by the name constants.
	 */
	public static Map<String, String> fileChecksums = new HashMap<String, String>();

	public static final String PY_ENG_ID_FILE = "py_eng_id.bin";

	static {
		fileChecksums.put(BDB_MODEL_FILE, "526673b76f445641f08e434205262fd1");
		fileChecksums.put(BMES_PEMIT_FILE, "c122a32eb2c8e2db0887ebbc1f329519");
		fileChecksums.put(ENG_LEX_FILE, "2bcb72534a2f3ec738affa84ae6c51c8");
		fileChecksums.put(ENG_NGRAM_FILE, "ead7b068f2b4a2798c944eb58dd0374d");
		fileChecksums.put(GRAM1_FILE, "056923cab07644c079db05e7992c7c2b");
		fileChecksums.put(GRAM2_FILE, "59ef09f21eafbed3f8f29ccff84ead91");
		fileChecksums.put(GRAM3_TABLE_FILE, "9336c16aeb5b0b767e2aad02ecbd07b5");
		fileChecksums.put(MYA_BASE_DICT_FILE, "81f45c067610f07681065f4cd32290d2");
		fileChecksums.put(MYA_FST_SP_FILE, "399b451156ad034871793d4be4f220c0");
		fileChecksums.put(NUM2PY_ID_ADD_FILE, "098fa6f9f4f7b8c281676c261b11778c");
		fileChecksums.put(NUM_MODEL_FILE, "5034af3b11c9fc81f22eb45ae4df19ff");
		fileChecksums.put(PINYIN_ID_FILE, "ccd9c47f27aed97eaa6bc8115bb161c5");
		fileChecksums.put(PRE_DEL_TRA_FILE, "6d3cb8fab43dc1dcd1c1921e369f249f");
		fileChecksums.put(PY_ENG_ID_FILE, "fcdcf69de50402c3f13959256eb2deb2");
		fileChecksums.put(SYL_MODEL_FILE, "cca198cc2e1cba40ab8974b4527e95ea");
		fileChecksums.put(UNIBI_NUM_SCORE_FILE, "d2d861f9cec844fd1c275818e6d84ff9");
		fileChecksums.put(UNIBI_PY_SHORT_SCORE_FILE, "9092b2b8404692b73574194f043540bb");
		fileChecksums.put(UNIWID_FILE, "3a406f6beb295b5d5d831f35c1d7338f");
		fileChecksums.put(ZYCODE_TABLE_FILE, "27b887474c741f7370d8b436b0b8d1c4");
		fileChecksums.put(BLACK_WORD_FILE, "73929da3b6f3a91b95818e805051b7bf");
	}

	public static String TAG = "Engine";

	/**
	 * Bound on how many Latin results one query collects (list.size() < depth) and the slot count
	 * given to latinPredictNative. The derived constants below come from it: 32 >> 1 = 16, 32 << 4
	 * = 512, 32 * 2 - 1 = 63.
	 */
	private static final int depth = 32;
	/**
	 * Page size that fetchMoreCandidates asks of the pinyin, stroke and zhuyin matchers.
	 */
	private static final int MAX_RESULT_PAGE = 32;

	/**
	 * Values of searchMode that select the matcher in queryCandidates and fetchMoreCandidates.
	 * MODE_PINYIN, MODE_DANZI and MODE_ONE share the value 1, so any of them selects the digit or
	 * external-keyboard pinyin path.
	 */
	public static final int MODE_PINYIN = 1;
	public static final int MODE_DANZI = 1;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_STROKE = 3;
	public static final int MODE_FOUR = 4;
	public static final int MODE_FIVE = 5;
	public static final int MODE_ZHUYIN = 6;

	public static final int MODE_INSTALL_FLAG = 4;
	public static final int NGRAM_ORDER = 4;
	public static final int DEFAULT_REQUEST_COUNT = 7;

	/**
	 * Single-bit masks: FLAG_BIT_n equals 1 << n, e.g. FLAG_BIT_12 is 4096.
	 */
	public static final int FLAG_BIT_1 = (1 << 1);
	public static final int FLAG_BIT_2 = (1 << 2);
	public static final int FLAG_BIT_3 = (1 << 3);
	public static final int FLAG_BIT_4 = (1 << 4);
	public static final int FLAG_BIT_8 = (1 << 8);
	public static final int FLAG_BIT_9 = (1 << 9);
	public static final int FLAG_BIT_10 = (1 << 10);
	public static final int FLAG_BIT_11 = (1 << 11);
	public static final int FLAG_BIT_12 = (1 << 12);
	public static final int FLAG_BIT_13 = (1 << 13);
	public static final int FLAG_BIT_14 = (1 << 14);
	public static final int FLAG_BIT_15 = (1 << 15);
	public static final int FLAG_BIT_16 = (1 << 16);

	public static final int MAX_LIMIT_69 = 69;
	/**
	 * Default result limit in querySuggestionsByPinyinTone when the caller passes a limit of 0 or
	 * less and resultIndex is neither 1 nor 3.
	 */
	public static final int MAX_LIMIT_219 = 219;
	public static final int SEARCH_MODE_DEFAULT = 0;
	public static final int MODE_DIGIT_FORCE = 2;
	/**
	 * isDigitMatchFlag compares pinyinDigitMode against this value.
	 */
	public static final int MODE_DIGIT_NORMAL = 1;

	public static final int PROP_FULL_WORD = 0x1000;

	public static final int MAX_CANDIDATES_PER_PAGE = depth >> 1;
	public static final int DEFAULT_MAX_COUNT = depth << 4;
	/**
	 * Default limit of querySuggestionsByPinyinTone for resultIndex 1 or 3 (63 with depth 32).
	 */
	public static final int MAX_ASSOC_COUNT = depth * 2 - 1;

	/**
	 * Sizes the suggestion and flag arrays that each single call of the Latin and zhuyin loops
	 * receives. It is also the page size fetchMoreCandidates requests for the two Latin modes.
	 */
	private static final int MAX_CRC_COUNT = 9;
	private static final int MAX_WEIGHT_INDEX = 4;
	private static final int WEIGHT_COUNT = 5;
	/**
	 * Caps how many neighbour keys the hypot, linear and Gaussian correction encoders put into one
	 * encoding; with 2, an encoding holds one or two (key, weight) pairs.
	 */
	private static final int MAX_HYPOT_KEYS = 2;
	private static final int MAX_LINEAR_KEYS = 2;
	private static final int MAX_GAUSSIAN_KEYS = 2;
	private static final int MAX_CONTACT_NAME_LENGTH = 8;
	private static final int DANZI_MODE_ON = 1;

	/**
	 * Distance thresholds from setCorrectionParams. The hypot encoder uses min(A, B) as the "touch
	 * is on this key" bound and min(C, D) as the outer bound; the linear encoder uses A and C
	 * directly.
	 */
	private static int savedThresholdA;

	private static int savedThresholdB;

	private static int savedThresholdC;

	private static int savedThresholdD;

	/**
	 * Key size in pixels from setCorrectionParams. It is the divisor in calcLinearScore and the
	 * half-axis base of the Gaussian distance, so setCorrectionParams must run before those
	 * encoders: with width 0 the integer division in calcLinearScore throws ArithmeticException.
	 */
	private static int keyWidth;

	private static int keyHeight;

	/**
	 * Start index of the slice trimCandidates returns. It is -1 until setCandidateIndex runs, and
	 * trimCandidates resets it to 0 whenever it is outside 0..count-1.
	 */
	private static int candidateStart = -1;

	public static final String USER_DATA_FILE = "userdata.dat";
	private static final String CONTACT_DATA_FILE = "contactdata.dat";
	/**
	 * CS_LANG_MAX means no language is selected yet. While it holds, queryCandidates and
	 * fetchMoreCandidates return null and hasLanguage is false.
	 */
	private static KmxLanguage currentLanguage = KmxLanguage.CS_LANG_MAX;
	/**
	 * Set by every call that changes native user or contact data. saveUserData writes only while
	 * it is true and clears it after a native save that throws nothing.
	 */
	private static boolean userDataDirty = false;

	/**
	 * Set once in setupSession from native counts. pinyinSliceCount sizes the candidate buffers
	 * and the stroke and digit result arrays, associationMaxCount sizes the association arrays,
	 * and lastCandidateCount sizes the first dimension of matchInfo and cecTable in
	 * matchPinyinCandidates.
	 */
	private static int pinyinSliceCount;
	private static int associationMaxCount;
	private static int lastCandidateCount;

	/**
	 * Spellings the user picked one by one in continuous-select mode. appendPinyinMatch grows it,
	 * removePinyinSegment and removePinyinPrefix shrink it, and matchPinyinDigit passes it whole
	 * to the native matcher as the selected pinyin.
	 */
	private ArrayList<String> pinyinList = new ArrayList<String>();
	/**
	 * Holds the non-null strings initNative returned; setupSession refills it on each call.
	 */
	private ArrayList<String> suggestionList = new ArrayList<String>();
	private ArrayList<SuggestionWordProperty> suggestionProps = new ArrayList<SuggestionWordProperty>();
	private ArrayList<SuggestionWordProperty> associationProps = new ArrayList<SuggestionWordProperty>();
	private ArrayList<String> pinyinCompositionList = new ArrayList<String>();
	/**
	 * Shared by every native matcher, which writes count, totalCount and bMoreAvailable into it.
	 * Each query overwrites the previous one, so hasMoreCandidates and the paging offsets always
	 * describe the last call made.
	 */
	private MatchResult matchResult = new MatchResult();
	/**
	 * Parallel lists of the last pinyin query: candidates, slices, flags and match lengths share
	 * indices, plus the word-to-pinyin and word-to-code maps that later lookups read.
	 */
	private PinyinMatchResult pinyinMatchResult = new PinyinMatchResult();

	public boolean isSmartLanguage() {
		return LanguageProperties.needSmart(currentLanguage);
	}

	public boolean isSpaceLanguage() {
		return LanguageProperties.needSpace(currentLanguage);
	}

	public boolean isChineseLanguage() {
		return currentLanguage == KmxLanguage.CS_LANG_CHS
				|| currentLanguage == KmxLanguage.CS_LANG_CHT;
	}

	/**
	 * False until selectLanguage has accepted a language id.
	 */
	public boolean hasLanguage() {
		return currentLanguage != KmxLanguage.CS_LANG_MAX;
	}

	private static Engine instance;
	/**
	 * -1 until updatePinyinDigitMatch first runs; it is the only writer and only changes -1 to 0.
	 * The digit retry branch in both pinyin matchers runs only while this value is nonzero.
	 */
	private int pinyinDigitMode = -1;

	public static Engine getInstance() {
		if (null == instance) {
			instance = new Engine();
		}
		return instance;
	}

	/**
	 * In selectLanguage, these languages get setInputMethodNative even though they have no engine
	 * of their own.
	 */
	public static boolean isIndicLanguage(KmxLanguage lang) {
		switch (lang) {
		case CS_LANG_TELUGU:
		case CS_LANG_MARATHI:
		case CS_LANG_TAMIL:
		case CS_LANG_PUNJABI:
		case CS_LANG_GUJARATI:
		case CS_LANG_ORIYA:
		case CS_LANG_KANNADA:
		case CS_LANG_MALAYALAM:
		case CS_LANG_KHMER:
		case CS_LANG_LAO:
			return true;
		default:
			return false;
		}
	}

	private String engineVersion = "";

	/**
	 * Caches the native library version string. An empty result is not cached, so the next call
	 * asks the library again.
	 */
	public String getEngineVersion() {
		if (TextUtils.isEmpty(engineVersion)) {
			engineVersion = getEngineLibVersion();
		}
		return engineVersion;
	}

	/**
	 * Starts at 0, which matches no mode case, so queryCandidates returns null until setSearchMode
	 * picks a mode.
	 */
	private int searchMode = 0;

	/**
	 * Order matters here. initNative loads the library state from path; the following calls read
	 * counts that later size every result buffer. The dictionary path is set to the files
	 * directory with a trailing separator, and auto-correction follows the user setting. Returns
	 * true on every path.
	 */
	public boolean setupSession(String path) {
		String[] suggestions = initNative(path);
		suggestionList.clear();
		for (String suggestion : suggestions) {
			if (suggestion != null) {
				suggestionList.add(suggestion);
			}
		}

		// Fills the static masks that isCacheFlag, isZheGaiCiFlag and the other flag tests compare
		// against. Before this call they hold whatever a new PinyinCandidateFlags starts with.
		getPinyinCandidateFlagsMaskNative(pinyinCandidateFlags);
		pinyinSliceCount = getPinyinMatchedSuggestionCountOnceNative();
		associationMaxCount = getAssociationSuggestionMaxCountNative();
		setDictAndLdbDataPathNative(AppContext.context.getFilesDir()
				.toString() + File.separator);
		setNeedAutoCorrectionNative(SettingsStore.isInputCorrectEnabled());
		lastCandidateCount = getMaxCrcResultCountNative();
		return true;
	}

	public void setSearchFlags(int flags) {
		// The cast keeps only the low 16 bits, e.g. 0x10100 becomes 0x0100. The value is passed as
		// the mode of the Latin and URL native matchers.
		searchFlags = (short) flags;
	}

	public void setExtendedSearchFlag(boolean enabled) {
		if (enabled) {
			// Toggles only bit 0x100 and leaves the other search flags as they are.
			searchFlags |= 0x100;
		} else {
			searchFlags &= ~0x100;
		}
	}

	public void setOutputEnabled(boolean enabled) {
	}

	/**
	 * isUserDataChanged compares this, ignoring case, with the prefix read from the start of
	 * userdata.dat.
	 */
	public String getDataVersion() {
		return "V1.4";
	}

	/**
	 * Works only in debug builds. Hands the first candidate to the trace recorder, which pairs it
	 * with the recordNativeStart call made before the match. An empty list or an empty first entry
	 * records nothing.
	 */
	private void reportTrace(ArrayList<CharSequence> list) {
		if (AppEnv.isDebug) {
			if (StringUtils.isEmpty(list)) {
				return;
			}
			if (TextUtils.isEmpty(list.get(0))) {
				return;
			}
			String trace = list.get(0).toString();
			InputTraceRecorder.Companion.getInstance().computeNativeTime(trace);
		}
	}

	private short searchFlags;


	/**
	 * Touch-correction data for each typed key, kept in parallel. segments holds the encoded
	 * string, segmentScores its score, and segmentOrder holds segment indices sorted by ascending
	 * score, maintained by insertSortedWord.
	 */
	private ArrayList<String> segments = new ArrayList<String>();
	private ArrayList<Integer> segmentOrder = new ArrayList<Integer>();
	private ArrayList<Integer> segmentScores = new ArrayList<Integer>();

	/**
	 * Written by queryCandidates and reused by fetchMoreCandidates and queryCandidatesAtIndex for
	 * later pages; consumeMatchedLength empties both.
	 */
	private String currentInput;
	private String currentPrefix;
	/**
	 * Matches runs of characters other than the vowels a, e, i, o, u, v and the apostrophe.
	 */
	private final Pattern consonantPattern = Pattern
			.compile("[^aeiouv']+");
	/**
	 * Matches the two-letter initials zh, ch and sh; the patterns below match n or l, and h or f.
	 */
	private final Pattern retroflexPattern = Pattern.compile("[zcs]h");
	private final Pattern nasalPattern = Pattern.compile("[nl]");
	private final Pattern fhPattern = Pattern.compile("[hf]");

	/**
	 * Output buffers of the native pinyin matchers. resetMatchBuffers allocates them once with
	 * pinyinSliceCount slots; candidateCodes has 128 ints per slot, and each candidate keeps only
	 * as many as its length.
	 */
	private int[] candidateFlags;

	private String[] candidateStrings;
	private String[] candidatePyCodes;
	private int[][] candidateCodes;
	private int[] candidateMatchLengths;

	/**
	 * Paired lower and upper bounds on the normalised squared distance in buildGaussianCandidates,
	 * picked by weightIndex. At the default index 2, a distance at or below 0.6 means the touch is
	 * on the key, and only neighbours below 2.0 are kept.
	 */
	private static final float[] LEFT_WEIGHTS = { 0.8f, 0.7f, 0.6f, 0.5f, 0.4f };
	private static final float[] RIGHT_WEIGHTS = { 1.6f, 1.8f, 2.0f, 2.5f,
			3.0f };
	/**
	 * Index into LEFT_WEIGHTS and RIGHT_WEIGHTS; setWeightIndex accepts only 0..4.
	 */
	private static int weightIndex = 2;

	/**
	 * Key code to key centre, filled by setCorrectionKeyCenter. Neighbour keys without an entry
	 * are skipped by every encoder.
	 */
	private static SparseArray<CorrectionKeyProperty> correctionKeys = new SparseArray<CorrectionKeyProperty>();
	/**
	 * Counts the segments whose encoding holds a second key (at least 4 chars). addWordAt raises
	 * it and removeWordAt lowers it; shortenWords and removeWordAt(-1) zero it. While it is above
	 * 0 and correction is on, matchPinyinCandidates calls trimCandidates.
	 */
	private static int shortCandidateCount = 0;
	private static int danziModeValue = 0;
	/**
	 * Offset of the next stroke page. matchStrokeCandidates advances it and queryCandidates resets
	 * it to 0 for new stroke input.
	 */
	private int strokeOffset = 0;
	/**
	 * Pinyin to table index, built from the first getPinyinTable result and not rebuilt
	 * afterwards.
	 */
	private Map<String, Integer> pinyinIndexMap = null;
	/**
	 * Reused composition buffer. matchPinyinCandidates clears and refills it and stores this same
	 * object in pinyinMatchResult, so a composition read earlier changes with the next query.
	 */
	StringBuffer pinyinComposition = new StringBuffer();


	public ArrayList<String> getSuggestionList() {
		return suggestionList;
	}

	/**
	 * An unknown mid returns false and leaves the current language as it was. For an engine
	 * language, success depends on setInputMethodNative; a language without an engine always
	 * succeeds, and only Indic ones are passed to the native side, whose result is ignored. The
	 * tracker hears of a change only when the switch succeeded.
	 */
	public boolean selectLanguage(String mid) {
		KmxLanguage lang = LanguageProperties.getKmxLanguageId(mid);
		if (lang == KmxLanguage.CS_LANG_MAX) {
			return false;
		}
		boolean hasEngine = LanguageProperties.hasEngine(lang);
		boolean success = true;
		if (hasEngine) {
			boolean autoSelect = !SettingsStore.isPinyinSelectSpellContinuously();

			// For Simplified Chinese outside stroke mode, the pinyin choose mode is set before the
			// input method is switched.
			if (lang == KmxLanguage.CS_LANG_CHS && !isStrokeModeNative()) {
				setChoosePinyinModeNative(autoSelect);
			}
			success = setInputMethodNative(lang.ordinal());
			if (success) {
				currentLanguage = lang;
				if (lang == KmxLanguage.CS_LANG_CHS && !isStrokeModeNative()) {
					resetCorrectionState();
					// autoSelect is false when continuous spelling selection is on; that mode
					// keeps picks in pinyinList, so the picks of the previous session are dropped
					// here.
					if (!autoSelect) {
						pinyinList.clear();
					}
					// Contact words are loaded only when the contacts permission group has been
					// granted.
					if (PermissionChecker.hasPermissions(AppEnv.getContext(),
							Permissions.Groups.CONTACTS_ACCOUNT_PERMISSIONS)) {
						initContactsData();
					}
				}
			}
		} else {
			if (isIndicLanguage(lang)) {
				setInputMethodNative(lang.ordinal());
			}
			currentLanguage = lang;
		}
		if (success) {
			EditorInfoTracker.getInstance().onLanguageChanged();
		}

		return success;
	}

	public void setSearchMode(int mode) {
		searchMode = mode;
	}

	/**
	 * @return Get search mode previously set by setSearchMode
	 */
	public int getSearchMode() {
		return searchMode;
	}

	/**
	 * bMoreAvailable is set by the last native matcher call, or set to 0 by a matcher that found
	 * nothing.
	 */
	public boolean hasMoreCandidates() {
		return matchResult.bMoreAvailable != 0;
	}

	public ArrayList<Integer> getCustomWordFlags() {
		return this.pinyinMatchResult.customWordFlag;
	}

	public HashMap<Integer, String> getCecWordFlags() {
		return this.pinyinMatchResult.mCecWordFlag;
	}

	public ArrayList<Integer> getCrcPositions() {
		return this.pinyinMatchResult.mCRCPosition;
	}

	public ArrayList<Integer> getCrcFlags() {
		return this.pinyinMatchResult.mCrcFlag;
	}

	public ArrayList<Integer> getCrcSeparatorPositions() {
		return this.pinyinMatchResult.mCrcPinyinSeparatorPosition;
	}

	public ArrayList<Integer> getMatchLengths() {
		return this.pinyinMatchResult.match_length;
	}

	public ArrayList<String> getCandidatePinyinSlices() {
		return pinyinMatchResult.candidatePinyinSlices;
	}

	/**
	 * Returns "" when there is no result, the slice list is empty or position is past its end.
	 */
	public String getPinyinSliceAt(int position) {
		if (pinyinMatchResult != null
				&& !StringUtils.isEmpty(pinyinMatchResult.candidatePinyinSlices)
				&& position < pinyinMatchResult.candidatePinyinSlices.size()) {
			return pinyinMatchResult.candidatePinyinSlices.get(position);
		}
		return "";
	}

	public int getZheGaiCiWordCount() {
		return this.pinyinMatchResult.flagZheGaiCiWordCount;
	}

	public int getFirstNonZheGaiCiMatchLength() {
		return this.pinyinMatchResult.firstNonZheGaiCiDanziSugggestionMatchedLength;
	}

	/**
	 * Returns how much typed input is left after committing the candidate at position: input
	 * length minus that candidate's match length. For example, input "nihaoma" (7 chars) with
	 * match length 5 gives 2. Other languages and out-of-range positions give 0. Every per-query
	 * field is reset either way, so the next query starts clean.
	 */
	public int consumeMatchedLength(int position) {
		int lengthConsumed = 0;
		if (matchResult.matchLength.size() > position && position >= 0) {
			if (currentLanguage == KmxLanguage.CS_LANG_CHT) {
				lengthConsumed = currentInput.length() - matchResult.matchLength.get(position);
			}
			if (currentLanguage == KmxLanguage.CS_LANG_CHS) {
				lengthConsumed = currentInput.length() - matchResult.matchLength.get(position);
			}
		}
		currentInput = "";
		currentPrefix = "";
		this.matchResult.count = 0;
		this.matchResult.totalCount = 0;
		this.matchResult.bMoreAvailable = 0;
		matchResult.matchLength.clear();

		if (this.pinyinMatchResult != null) {
			if (pinyinMatchResult.candidatesPyCodeMap != null) {
				pinyinMatchResult.candidatesPyCodeMap.clear();
			}
			if (pinyinMatchResult.candidatesDnaCodeMap != null) {
				pinyinMatchResult.candidatesDnaCodeMap.clear();
			}
			if (this.pinyinMatchResult.customWordFlag != null) {
				this.pinyinMatchResult.customWordFlag.clear();
			}
			this.pinyinMatchResult.flagZheGaiCiWordCount = 0;
			this.pinyinMatchResult.totalFlagZheGaiCiWordCount = 0;

			this.pinyinMatchResult.firstNonZheGaiCiDanziSugggestionMatchedLength = 0;
			this.pinyinMatchResult.firstSuggestionFullPinyin = null;
		}

		clearCrcBuffers();
		return lengthConsumed;
	}

	/**
	 * Empties the CRC and CEC lists that matchPinyinCandidates fills; a null list is skipped.
	 */
	private void clearCrcBuffers() {
		if (pinyinMatchResult != null) {
			if (this.pinyinMatchResult.mCRCPosition != null) {
				this.pinyinMatchResult.mCRCPosition.clear();
			}
			if (this.pinyinMatchResult.mCrcFlag != null) {
				this.pinyinMatchResult.mCrcFlag.clear();
			}
			if (this.pinyinMatchResult.mCrcPinyinSeparatorPosition != null) {
				this.pinyinMatchResult.mCrcPinyinSeparatorPosition.clear();
			}
			if (this.pinyinMatchResult.mCecWordFlag != null) {
				this.pinyinMatchResult.mCecWordFlag.clear();
			}
		}
	}

	/**
	 * With all, it clears every pick and returns -1 as a marker. Otherwise it removes the last
	 * pick and returns its length, e.g. "hao" gives 3. An empty list returns 0.
	 */
	public int removePinyinSegment(boolean all) {
		int removedSymbolsCount = 0;
		if (pinyinList.size() > 0) {
			if (all) {
				removedSymbolsCount = -1;
				pinyinList.clear();
			} else {
				int idx = pinyinList.size() - 1;
				removedSymbolsCount = pinyinList.get(idx).length();
				pinyinList.remove(idx);
			}
		}
		return removedSymbolsCount;
	}

	/**
	 * Removes up to count picks from the front and returns their summed length. For example,
	 * ["ni","hao","ma"] with count 2 returns 5 and leaves ["ma"]. A count of 0 or less removes
	 * nothing.
	 */
	public int removePinyinPrefix(int count) {
		int removedSymbolsCount = 0;
		if (pinyinList.size() > 0) {
			int removeCount = Math.min(count, pinyinList.size());
			for (int i = 0; i < removeCount; i++) {
				removedSymbolsCount = removedSymbolsCount
						+ pinyinList.get(0).length();
				pinyinList.remove(0);
			}
		}
		return removedSymbolsCount;
	}

	/**
	 * Only in continuous-select mode: appends the reading at idx from the list the last
	 * matchPinyinDigit stored. An idx outside that list is ignored.
	 */
	public void appendPinyinMatch(int idx) {
		if (SettingsStore.isPinyinSelectSpellContinuously()) {
			if (pinyinMatchResult.pinyin_match_result != null && idx >= 0
					&& idx < pinyinMatchResult.pinyin_match_result.length) {
				String matched = pinyinMatchResult.pinyin_match_result[idx];
				pinyinList.add(matched);
			}
		}
	}

	public ArrayList<String> getPinyinList() {
		return pinyinList;
	}

	public String getPinyinComposition() {

		if (pinyinMatchResult != null
				&& pinyinMatchResult.pinyin_composition != null) {

			return this.pinyinMatchResult.pinyin_composition.toString();
		}
		return "";
	}

	/**
	 * In continuous-select mode, input counts as empty when no spelling was picked. Otherwise it
	 * is empty when matchPinyinDigit last stored 0xffff as the selected index.
	 */
	public boolean isPinyinInputEmpty() {
		if (SettingsStore.isPinyinSelectSpellContinuously()) {
			return pinyinList.isEmpty();
		}
		return (this.pinyinMatchResult.reqMatchIndex == 0xffff);
	}

	/**
	 * Returns the per-character code array stored for this word by the last pinyin query, cut to
	 * the word's length. An unknown word gets a zero-filled array as long as the input, and null
	 * gets an empty array.
	 */
	public int[] getCandidateCodes(String inputPinyin) {
		if (inputPinyin != null) {
			int[] arr = this.pinyinMatchResult.candidatesDnaCodeMap
					.get(inputPinyin);
			if (arr == null)
				return new int[inputPinyin.length()];
			else
				return arr;
		}
		return new int[0];
	}

	/**
	 * Returns the stored pinyin of candidate, or candidate itself when none is stored.
	 * putPinyinCode can store several readings joined by commas; with all set, only the first is
	 * kept, e.g. "xing,hang" gives "xing".
	 */
	public String getPinyinOfCandidate(String candidate, boolean all) {
		String result = candidate;
		if (pinyinMatchResult.candidatesPyCodeMap.size() > 0) {
			if (candidate != null) {
				String temp = pinyinMatchResult.candidatesPyCodeMap
						.get(candidate);
				if (null != temp)
					result = temp;
			}
		}
		if (all && result != null) {
			String temp[] = result.split(",");
			if (temp.length > 0)
				result = temp[0];
		}
		return result;
	}

	/**
	 * Appends a reading after a comma when the word already has one, e.g. "xing" then "hang" gives
	 * "xing,hang". Repeats are not filtered.
	 */
	public void putPinyinCode(String word, String pinyin) {
		if (word != null) {
			String tempResult = pinyinMatchResult.candidatesPyCodeMap
					.get(word);
			if (tempResult != null) {
				tempResult = tempResult + "," + pinyin;
			} else {
				tempResult = pinyin;
			}
			pinyinMatchResult.candidatesPyCodeMap.put(word, tempResult);
		}
	}

	public String getCurrentInput() {
		return currentInput;
	}

	/**
	 * Returns null before a language is selected or for empty input. Otherwise it stores the input
	 * and prefix for paging and calls the matcher of searchMode with additionalMatchLimit as the
	 * starting offset. Both pinyin modes reset totalMatchedCount and matchLength first; mode one
	 * uses the full pinyin matcher for an external keyboard and the digit matcher otherwise.
	 */
	public ArrayList<CharSequence> queryCandidates(String previousText, String currentInput, int additionalMatchLimit, int matchIndex, int limit) {
		if (currentLanguage == KmxLanguage.CS_LANG_MAX) return null;
		if (currentInput.length() == 0) return null;
		ArrayList<CharSequence> list = null;
		this.currentInput = currentInput;
		this.currentPrefix = previousText;
		switch (searchMode) {
		case MODE_ONE:
			this.pinyinMatchResult.totalMatchedCount = 0;
			matchResult.matchLength.clear();
			InputTraceRecorder.Companion.getInstance().recordNativeStart();
			if (ExternalKeyboardUtil.INSTANCE.isExternalInput()) {
				list = matchPinyinCandidates(currentInput, additionalMatchLimit, limit);
			} else {
				list = matchPinyinDigit(currentInput, additionalMatchLimit, matchIndex, limit);
			}

			reportTrace(list);
			break;
		case MODE_TWO:
			this.pinyinMatchResult.totalMatchedCount = 0;
			matchResult.matchLength.clear();
			InputTraceRecorder.Companion.getInstance().recordNativeStart();
			list = matchPinyinCandidates(currentInput, additionalMatchLimit, limit);
			reportTrace(list);
			break;
		case MODE_STROKE:
			matchResult.matchLength.clear();
			// A new stroke query always starts from offset 0.
			strokeOffset = 0;
			list = matchStrokeCandidates(currentInput,
					additionalMatchLimit, limit);
			break;
		case MODE_FOUR:
			list = matchLatin(previousText, currentInput,
					additionalMatchLimit, limit);
			break;
		case MODE_FIVE:
			list = queryLatinAssociation(currentInput,
					additionalMatchLimit, limit);
			break;
		case MODE_ZHUYIN:
			matchResult.matchLength.clear();
			list = matchZhuyinCandidates(currentInput,
					additionalMatchLimit, limit);
			break;
		default:
			break;
		}
		return list;
	}

	/**
	 * Requests the next page of the last query. It returns null when no language is selected,
	 * nothing more is available or no query has run. Mode one resumes from totalMatchedCount with
	 * the stored reading index; the other modes resume from matchResult.count, which each matcher
	 * leaves holding the cumulative offset, or from strokeOffset for strokes.
	 */
	public ArrayList<CharSequence> fetchMoreCandidates() {
		ArrayList<CharSequence> list = null;
		if (currentLanguage == KmxLanguage.CS_LANG_MAX) return null;
		if (matchResult.bMoreAvailable == 0)
			return null;
		if (currentInput == null)
			return null;
		switch (searchMode) {
		case MODE_ONE:
			list = matchPinyinDigit(currentInput, pinyinMatchResult.totalMatchedCount,
					pinyinMatchResult.reqMatchIndex, MAX_RESULT_PAGE);
			break;
		case MODE_TWO:
			list = matchPinyinCandidates(currentInput, matchResult.count,
					MAX_RESULT_PAGE);
			break;
		case MODE_STROKE:
			list = matchStrokeCandidates(currentInput, strokeOffset,
					MAX_RESULT_PAGE);
			break;
		case MODE_FOUR:
			list = matchLatin(currentPrefix, currentInput,
					matchResult.count, MAX_CRC_COUNT);
			break;
		case MODE_FIVE:
			list = queryLatinAssociation(currentInput, matchResult.count,
					MAX_CRC_COUNT);
			break;
		case MODE_ZHUYIN:
			list = matchZhuyinCandidates(currentInput, matchResult.count,
					MAX_RESULT_PAGE);
			break;
		default:
			break;
		}
		return list;
	}

	/**
	 * Only for Simplified Chinese and pinyin modes one and two. idx must be non-negative and input
	 * must exist, and either no readings are stored, idx lies inside them or idx is 0xffff. For
	 * example, with 3 stored readings, idx 2 and 0xffff pass and idx 5 returns null.
	 */
	public ArrayList<CharSequence> queryCandidatesAtIndex(int idx,
			int additionalMatchLimit, int limit) {
		if (currentLanguage != KmxLanguage.CS_LANG_CHS) {
			return null;
		}
		if ((pinyinMatchResult.pinyin_match_result == null
				|| idx < pinyinMatchResult.pinyin_match_result.length
				|| idx == 0xffff) && idx >= 0 && currentInput != null) {
			this.pinyinMatchResult.totalMatchedCount = 0;
			matchResult.matchLength.clear();
			if (searchMode == MODE_ONE) {
				return matchPinyinDigit(currentInput, additionalMatchLimit, idx, limit);
			}
			if (searchMode == MODE_TWO) {
				return matchPinyinCandidates(currentInput, additionalMatchLimit,
						limit);
			}
		}
		return null;
	}

	/**
	 * Association is served only for Simplified or Traditional Chinese; matchLength is cleared
	 * because association results carry no match lengths.
	 */
	public ArrayList<CharSequence> queryAssociation(char c, int limit) {
		if (currentLanguage != KmxLanguage.CS_LANG_CHS
				&& currentLanguage != KmxLanguage.CS_LANG_CHT) {
			return null;
		}
		matchResult.matchLength.clear();
		return queryChineseAssociation(c, limit);
	}


	public ArrayList<CharSequence> queryCandidatesByPrefix(String searchPrefix, String alcProduct, String input) {

		if (StringUtils.isEmpty(input)) {
			return null;
		}
		if (currentLanguage != KmxLanguage.CS_LANG_CHS
				&& currentLanguage != KmxLanguage.CS_LANG_CHT) {
			return null;
		}
		matchResult.matchLength.clear();
		return matchPinyinCandidatesByPrefix(searchPrefix, alcProduct, input);
	}

	public ArrayList<CharSequence> queryLatinPredict(String word,
			String productId, String prevText) {
		if (TextUtils.isEmpty(word)) {
			return null;
		}
		try {
			int end = Math.max(prevText.length() - word.length(), 0);
			prevText = prevText.substring(0, end);
			word = word.toLowerCase();
			if (!TextUtils.isEmpty(prevText)) {
				prevText = prevText.toLowerCase();
			}
			matchResult.matchLength.clear();
			String[] results = new String[depth];
			if (latinPredictNative(word, prevText, (short) 0, results,
					(short) depth)) {
				if (results.length > 0) {
					return new ArrayList<CharSequence>(Arrays.asList(results));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Collects pages from the Latin or URL matcher until nothing more is available or depth
	 * entries are gathered. Each call returns up to 9 words with flags, and flags go to
	 * customWordFlag at the same index as each word. For example, three calls of 9 give 27, below
	 * 32, so a fourth runs and stops the loop at 36. matchResult.count is then 36, where the next
	 * page starts.
	 */
	private ArrayList<CharSequence> matchLatin(String prefix, String input,
			int additionalMatchLimit, int limit) {
		int matchOffset = additionalMatchLimit;
		ArrayList<CharSequence> list = new ArrayList<CharSequence>();
		int[] flags = new int[MAX_CRC_COUNT];
		this.matchResult.count = 0;
		this.matchResult.bMoreAvailable = 1;
		this.pinyinMatchResult.customWordFlag.clear();
		this.pinyinMatchResult.flagZheGaiCiWordCount = 0;
		clearCrcBuffers();
		while (this.matchResult.bMoreAvailable != 0
				&& list.size() < depth) {
			boolean retState = false;
			String[] suggestions = new String[MAX_CRC_COUNT];

			// The native URL mode chooses which matcher reads the same arguments.
			if (isUrlModeNative()) {
				retState = this.UrlMatchNative(prefix != null ? prefix : "",
						input, searchFlags, (short) matchOffset,
						matchResult, suggestions, flags);

			} else {
				retState = this.latinMatchNative(prefix != null ? prefix : "",
						input, searchFlags, (short) matchOffset,
						matchResult, suggestions, flags);
			}

			if (!retState) {
				break;
			}

			for (int i = 0; i < matchResult.count; i++) {
				list.add(suggestions[i]);
				pinyinMatchResult.customWordFlag.add(Integer.valueOf(flags[i]));
			}
			matchOffset += matchResult.count;
		}

		if (list.isEmpty()) {
			matchResult.bMoreAvailable = 0;
			return null;
		}

		matchResult.count = matchOffset;
		return list;
	}

	/**
	 * Same paging loop as matchLatin for Latin association words, capped at depth entries;
	 * matchResult.count ends as the offset of the next page.
	 */
	private ArrayList<CharSequence> queryLatinAssociation(String input,
			int matchOffset, int limit) {
		ArrayList<CharSequence> list = new ArrayList<CharSequence>();
		this.matchResult.count = 0;
		this.matchResult.bMoreAvailable = 1;
		while (matchResult.bMoreAvailable != 0 && list.size() < depth) {
			String[] words = new String[MAX_CRC_COUNT];
			if (!latinQueryAssociationNative(input, searchFlags,
					(short) matchOffset, matchResult, words)) {
				break;
			}
			for (int i = 0; i < matchResult.count && i < words.length; i++) {
				list.add(words[i]);
			}
			matchOffset += matchResult.count;
		}
		if (list.isEmpty()) {
			matchResult.bMoreAvailable = 0;
			return null;
		}
		matchResult.count = matchOffset;
		return list;
	}

	/**
	 * Creates the entry on the first call for a key code; later calls overwrite its centre.
	 */
	public static void setCorrectionKeyCenter(int keyCode, int centerX,
			int centerY) {
		CorrectionKeyProperty keyProperty = correctionKeys.get(keyCode);
		if (keyProperty == null) {
			keyProperty = new CorrectionKeyProperty();
			correctionKeys.put(keyCode, keyProperty);
		}
		keyProperty.centerX = centerX;
		keyProperty.centerY = centerY;
	}

	public static void setCorrectionParams(int thresholdA, int thresholdB,
			int thresholdC, int thresholdD, int width,
			int height) {
		savedThresholdA = thresholdA;
		savedThresholdB = thresholdB;
		savedThresholdC = thresholdC;
		savedThresholdD = thresholdD;
		keyWidth = width;
		keyHeight = height;
	}

	/**
	 * Indices outside 0..4 are ignored and the previous index stays.
	 */
	public static void setWeightIndex(int idx) {
		if (idx >= 0 && idx < LEFT_WEIGHTS.length) {
			weightIndex = idx;
		}
	}

	/**
	 * Score falls exponentially with distance beyond threshold A. At distance A it is
	 * int(6.69999988 * 10000) = 66999; 10 pixels further it is about 31870. Closer keys therefore
	 * score higher.
	 */
	private int calcDistanceScore(int distance) {
		double corrected = distance - savedThresholdA;
		return (int) ((Math.exp(corrected * -0.074305914) * 6.700049877166748 + -5e-05) * 10000.0);
	}

	/**
	 * Distance as a percentage of the key width: 60 pixels on a 100-pixel key gives 60.
	 */
	private int calcLinearScore(int distance) {
		return distance * 100 / keyWidth;
	}

	/**
	 * Encodes a touch as code-point pairs (key, weight) whose weights add up to 100; the encoding
	 * is the typed key with 100 when correction does not apply. Only letters a..z with
	 * non-negative coordinates are corrected, using Euclidean distance to the neighbour centres.
	 * The two best neighbours share the weight in proportion to their scores: scores 60000 and
	 * 40000 give weights 60 and 40.
	 */
	private String buildCorrectionCandidates(int eventX, int keyX, int keyY) {
		StringBuilder result = new StringBuilder();
		int keyIndex = eventX - 'a';
		if (keyIndex < 0 || keyIndex >= KeyNeighbors.nearKeys.length || keyX < 0
				|| keyY < 0) {
			result.appendCodePoint(eventX);
			result.appendCodePoint(100);
			return result.toString();
		}

		int count = KeyNeighbors.nearKeys[keyIndex].length;
		int thresholdA = Math.min(savedThresholdA, savedThresholdB);
		int thresholdC = Math.min(savedThresholdC, savedThresholdD);
		ArrayList<Integer> keyList = new ArrayList<Integer>();
		ArrayList<Integer> scoreList = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			char code = KeyNeighbors.nearKeys[keyIndex][i];
			CorrectionKeyProperty keyProperty = correctionKeys.get(code);
			if (keyProperty == null) {
				continue;
			}
			int distance = (int) Math.hypot(keyX - keyProperty.centerX,
					keyY - keyProperty.centerY);
			if (distance <= thresholdA) {
				// the touch is close enough to this key: no correction candidates
				keyList.clear();
				scoreList.clear();
				break;
			}
			// Only neighbours inside the outer threshold min(C, D) become candidates.
			if (distance < thresholdC) {
				keyList.add(Integer.valueOf(code));
				scoreList.add(Integer.valueOf(calcDistanceScore(distance)));
			}
		}

		if (keyList.size() > 0) {
			// indices of keyList sorted by descending score
			ArrayList<Integer> indexList = new ArrayList<Integer>();
			// Insertion sort: a score no higher than the current last entry is appended; otherwise
			// it goes before the first entry it beats.
			for (int i = 0; i < keyList.size(); i++) {
				int score = scoreList.get(i).intValue();
				if (i == 0) {
					indexList.add(Integer.valueOf(i));
					continue;
				}
				if (score <= scoreList.get(
						indexList.get(i - 1).intValue()).intValue()) {
					indexList.add(Integer.valueOf(i));
					continue;
				}
				for (int j = 0; j < i; j++) {
					int compareIndex = indexList.get(j).intValue();
					if (score > scoreList.get(compareIndex).intValue()) {
						indexList.add(j, Integer.valueOf(i));
						break;
					}
				}
			}

			int maxCount = Math.min(keyList.size(), MAX_HYPOT_KEYS);
			// A single candidate neighbour gets the full weight of 100.
			if (maxCount < 2) {
				int firstIndex = indexList.get(0).intValue();
				result.appendCodePoint(keyList.get(firstIndex).intValue());
				result.appendCodePoint(100);
			} else {
				int totalScore = 0;
				for (int i = 0; i < maxCount; i++) {
					totalScore += scoreList.get(indexList.get(i).intValue())
							.intValue();
				}
				int covered = 0;
				for (int i = 0; i < maxCount; i++) {
					int weight;
					if (i == maxCount - 1) {
						// The last key gets the remainder, so integer rounding never makes the
						// total differ from 100.
						weight = 100 - covered;
					} else {
						weight = scoreList.get(indexList.get(i).intValue())
								.intValue()
								* 100 / totalScore;
					}
					result.appendCodePoint(keyList.get(indexList.get(i)
							.intValue()).intValue());
					result.appendCodePoint(weight);
					covered += weight;
				}
			}
		} else {
			result.appendCodePoint(eventX);
			result.appendCodePoint(100);
		}
		return result.toString();
	}

	/**
	 * Same encoding as buildCorrectionCandidates, but it uses only the horizontal distance,
	 * thresholds A and C, and calcLinearScore. That score grows with distance, so the descending
	 * sort puts the farther key first. In the two-key case the first weight is its raw score:
	 * scores 70 and 55 give weights 70 and 30.
	 */
	private String buildCorrectionCandidatesX(int eventX, int keyX, int keyY) {
		StringBuilder result = new StringBuilder();
		int keyIndex = eventX - 'a';
		if (keyIndex < 0 || keyIndex >= KeyNeighbors.nearKeysAlt.length || keyX < 0
				|| keyY < 0) {
			result.appendCodePoint(eventX);
			result.appendCodePoint(100);
			return result.toString();
		}

		int count = KeyNeighbors.nearKeysAlt[keyIndex].length;
		ArrayList<Integer> keyList = new ArrayList<Integer>();
		ArrayList<Integer> scoreList = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			char code = KeyNeighbors.nearKeysAlt[keyIndex][i];
			CorrectionKeyProperty keyProperty = correctionKeys.get(code);
			if (keyProperty == null) {
				continue;
			}
			int distance = Math.abs(keyX - keyProperty.centerX);
			if (distance <= savedThresholdA) {
				keyList.clear();
				scoreList.clear();
				break;
			}
			if (distance < savedThresholdC) {
				keyList.add(Integer.valueOf(code));
				scoreList.add(Integer.valueOf(calcLinearScore(distance)));
			}
		}

		if (keyList.size() > 0) {
			ArrayList<Integer> indexList = new ArrayList<Integer>();
			for (int i = 0; i < keyList.size(); i++) {
				int score = scoreList.get(i).intValue();
				if (i == 0) {
					indexList.add(Integer.valueOf(i));
					continue;
				}
				if (score <= scoreList.get(
						indexList.get(i - 1).intValue()).intValue()) {
					indexList.add(Integer.valueOf(i));
					continue;
				}
				for (int j = 0; j < i; j++) {
					int compareIndex = indexList.get(j).intValue();
					if (score > scoreList.get(compareIndex).intValue()) {
						indexList.add(j, Integer.valueOf(i));
						break;
					}
				}
			}

			int maxCount = Math.min(keyList.size(), MAX_LINEAR_KEYS);
			if (maxCount < 2) {
				int firstIndex = indexList.get(0).intValue();
				result.appendCodePoint(keyList.get(firstIndex).intValue());
				result.appendCodePoint(100);
			} else {
				int covered = 0;
				for (int i = 0; i < maxCount; i++) {
					int weight;
					if (i == maxCount - 1) {
						weight = 100 - covered;
					} else {
						weight = scoreList.get(indexList.get(i).intValue())
								.intValue();
					}
					result.appendCodePoint(keyList.get(indexList.get(i)
							.intValue()).intValue());
					result.appendCodePoint(weight);
					covered += weight;
				}
			}
		} else {
			result.appendCodePoint(eventX);
			result.appendCodePoint(100);
		}
		return result.toString();
	}

	/**
	 * Row plus 35 picks the emoticon page, except row 12 (page 47), where the column plus 51 picks
	 * the page instead. Row 2 gives page 37; row 12 with column 3 gives page 54. A missing page or
	 * an offset past its end returns a fixed fallback string.
	 */
	public static String getEmoticonAt(int row, int column, int offset) {
		int page = row + 35;
		String[] emoticons = SymbolManager.getEmoticonsByPage(page == 47 ? column + 51 : page);
		if (emoticons != null && offset < emoticons.length) {
			return emoticons[offset];
		}
		return "+_+!!!";
	}

	/**
	 * Encodes a touch like buildCorrectionCandidates, but from the elliptic distance, with bounds
	 * taken from weightIndex. For example, key 100 by 120 and offset (60, 30) gives 3600/2500 +
	 * 900/3600 = 1.69; that lies within 0.6..2.0 at index 2, so the score is sqrt(1.69) * 100 =
	 * 130. A lower score means closer here.
	 */
	private String buildGaussianCandidates(int eventX, int keyX, int keyY) {
		StringBuilder result = new StringBuilder();
		int keyIndex = eventX - 'a';
		if (keyIndex < 0 || keyIndex >= KeyNeighbors.nearKeys.length || keyX < 0
				|| keyY < 0) {
			result.appendCodePoint(eventX);
			result.appendCodePoint(100);
			return result.toString();
		}

		int count = KeyNeighbors.nearKeys[keyIndex].length;
		ArrayList<Integer> codeList = new ArrayList<Integer>();
		ArrayList<Integer> scoreList = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			char code = KeyNeighbors.nearKeys[keyIndex][i];
			CorrectionKeyProperty keyProperty = correctionKeys.get(code);
			if (keyProperty == null) {
				continue;
			}
			float diffX = keyX - keyProperty.centerX;
			float diffY = keyY - keyProperty.centerY;
			// normalized elliptic distance relative to half the key size
			float distance = diffX * diffX / (keyWidth * keyWidth / 4)
					+ diffY * diffY / (keyHeight * keyHeight / 4);
			if (distance <= LEFT_WEIGHTS[weightIndex]) {
				codeList.clear();
				scoreList.clear();
				break;
			}
			if (distance < RIGHT_WEIGHTS[weightIndex]) {
				codeList.add(Integer.valueOf(code));
				scoreList.add(Integer.valueOf((int) (Math.sqrt(distance) * 100.0)));
			}
		}

		int thresholdCount = codeList.size();
		if (thresholdCount > 0) {
			// indices of codeList sorted by ascending distance
			ArrayList<Integer> indexList = new ArrayList<Integer>();
			for (int i = 0; i < thresholdCount; i++) {
				int score = scoreList.get(i).intValue();
				if (i == 0) {
					indexList.add(Integer.valueOf(i));
					continue;
				}
				int prevScore = scoreList.get(
						indexList.get(i - 1).intValue()).intValue();
				if (score < prevScore) {
					for (int j = 0; j < i; j++) {
						int compareScore = scoreList.get(
								indexList.get(j).intValue()).intValue();
						if (score < compareScore) {
							indexList.add(j, Integer.valueOf(i));
							break;
						}
					}
				} else {
					indexList.add(Integer.valueOf(i));
				}
			}

			int maxCount = Math.min(thresholdCount, MAX_GAUSSIAN_KEYS);
			if (maxCount < 2) {
				int firstIndex = indexList.get(0).intValue();
				result.appendCodePoint(codeList.get(firstIndex).intValue());
				result.appendCodePoint(100);
			} else {
				int total = 0;
				for (int i = 0; i < maxCount; i++) {
					int scoreIndex = indexList.get(i).intValue();
					total += scoreList.get(scoreIndex).intValue();
				}
				int covered = 0;
				for (int i = 0; i < maxCount; i++) {
					int weight;
					if (i == maxCount - 1) {
						weight = 100 - covered;
					} else {
						// Each key's weight comes from the other key's score, so the closer key
						// gets the larger share. Scores 80 and 120 give the closer key 120 * 100 /
						// 200 = 60 and the other 40.
						int scoreIndex = indexList.get(maxCount - 1 - i)
								.intValue();
						weight = scoreList.get(scoreIndex).intValue() * 100
								/ total;
					}
					result.appendCodePoint(codeList.get(indexList.get(i)
							.intValue()).intValue());
					result.appendCodePoint(weight);
					covered += weight;
				}
			}
		} else {
			result.appendCodePoint(eventX);
			result.appendCodePoint(100);
		}
		return result.toString();
	}

	/**
	 * Inserts idx into segmentOrder after the last entry whose score is no greater than key,
	 * keeping the order ascending and putting equal scores in arrival order. With ordered scores
	 * [10, 30, 50], key 30 goes to position 2 and key 5 to position 0. It runs before the new
	 * score is stored, so it reads only existing entries.
	 */
	private void insertSortedWord(int key, int idx) {
		int count = segments.size();
		boolean inserted = false;
		for (int i = count - 1; i >= 0; i--) {
			int boundary = segmentScores.get(segmentOrder.get(i)
					.intValue()).intValue();
			if (key < boundary) {
				if (i != 0) {
					continue;
				}
				i--;
			}
			segmentOrder.add(i + 1, Integer.valueOf(idx));
			inserted = true;
			break;
		}
		if (!inserted) {
			segmentOrder.add(Integer.valueOf(idx));
		}
	}

	/**
	 * Works on a copy of items. When more than five segments carry two keys and segmentOrder
	 * covers every item, it walks segments in ascending score order from candidateStart. The first
	 * five keep their encodings; from the sixth on, each encoding longer than 2 chars becomes its
	 * key plus 'd', which is code point 100, i.e. the key alone at full weight. Returns the slice
	 * from candidateStart.
	 */
	private String[] trimCandidates(List<String> items) {
		int count = items.size();
		if (candidateStart < 0 || candidateStart >= count) {
			candidateStart = 0;
		}
		List<String> workingList = new ArrayList<String>(items);
		if (shortCandidateCount > 5) {
			int threshold = segmentOrder.size();
			if (count == threshold) {
				int picked = 0;
				for (int i = 0; i < threshold; i++) {
					if (!StringUtils.isEmpty(segmentOrder)
							&& i < segmentOrder.size()) {
						int index = segmentOrder.get(i).intValue();
						if (index >= candidateStart && index <= count - 1) {
							picked++;
							if (picked > 5) {
								if (workingList.get(index).length() > 2) {
									String replacement = workingList.get(index)
											.substring(0, 1)
											+ String.valueOf('d');
									workingList.set(index, replacement);
								}
							}
						}
					}
				}
			}
		}
		int total = workingList.size();
		if (total < count) {
			total = workingList.size();
		} else {
			total = count;
		}
		List<String> subList = workingList.subList(candidateStart, total);
		String[] result = subList.toArray(new String[1]);
		subList.clear();
		return result;
	}

	/**
	 * Encodes the touch with the Gaussian encoder and scores it as the gap between the two
	 * weights, e.g. (k1, 60, k2, 40) scores 20 and a single key (k, 100) scores 100. Low scores
	 * therefore mark ambiguous touches. A position outside 0..size appends at the end. Returns the
	 * first key of the encoding, which is the typed key when no correction applied.
	 */
	public int addWordAt(int position, int keyCode, int keyX, int keyY) {
		String encoded = buildGaussianCandidates(keyCode, keyX, keyY);
		int encodedLength = encoded.length();
		char secondChar = encodedLength >= 2 ? encoded.charAt(1) : '\0';
		char extraChar = encodedLength >= 4 ? encoded.charAt(3) : '\0';
		int score = Math.abs(secondChar - extraChar);
		if (extraChar > '\0') {
			shortCandidateCount++;
		}
		if (position < 0 || position > segments.size()) {
			position = segments.size();
		}
		insertSortedWord(score, position);
		segments.add(position, encoded);
		segmentScores.add(position, Integer.valueOf(score));
		return encoded.charAt(0);
	}

	/**
	 * A negative idx drops every typed key's data; an idx past the end is ignored. Removing an
	 * encoding of 4 or more chars lowers the two-key count, keeping shortCandidateCount equal to
	 * the number of such segments.
	 */
	public void removeWordAt(int idx) {
		if (idx < 0) {
			segments.clear();
			segmentScores.clear();
			segmentOrder.clear();
			shortCandidateCount = 0;
		} else {
			int size = segments.size();
			if (idx < size) {
				if (segments.get(idx).length() >= 4) {
					shortCandidateCount--;
				}
				segments.remove(idx);
				segmentScores.remove(idx);
				// remove(Integer) removes by value, not by position. It drops the entry holding
				// idx and shifts every higher index down by one, so every index left in
				// segmentOrder stays within the shrunken segments list.
				segmentOrder.remove(Integer.valueOf(idx));
				for (int i = 0; i < segmentOrder.size(); i++) {
					int order = segmentOrder.get(i).intValue();
					if (order > idx) {
						segmentOrder.set(i, Integer.valueOf(order - 1));
					}
				}
			}
		}
	}

	/**
	 * Reduces every encoding to its first key plus 'd' (code point 100), i.e. the key alone at
	 * full weight, and sets every score to 100. The count is zeroed because no two-key encodings
	 * remain, and segmentOrder needs no resort since all scores are equal.
	 */
	public void shortenWords() {
		for (int i = 0; i < segments.size(); i++) {
			if (segments.get(i).length() > 2) {
				String updated = segments.get(i).substring(0, 1)
						+ String.valueOf('d');
				segments.set(i, updated);
			}
			segmentScores.set(i, Integer.valueOf(100));
		}
		shortCandidateCount = 0;
	}

	/**
	 * Negative indices become 0; trimCandidates also resets indices beyond the list.
	 */
	public void setCandidateIndex(int idx) {
		candidateStart = idx;
		if (idx < 0) {
			candidateStart = 0;
		}
	}

	/**
	 * Allocates the buffers on the first call, so setupSession must have set pinyinSliceCount
	 * before then. Later calls clear strings, lengths and flags but leave candidateCodes rows as
	 * they were until the native side writes them.
	 */
	private void resetMatchBuffers() {
		if (candidateStrings == null) {
			candidateStrings = new String[pinyinSliceCount];
			candidatePyCodes = new String[pinyinSliceCount];
			candidateCodes = new int[pinyinSliceCount][128];
			candidateMatchLengths = new int[pinyinSliceCount];
			candidateFlags = new int[pinyinSliceCount];
			return;
		}
		for (int i = 0; i < pinyinSliceCount; i++) {
			candidateStrings[i] = null;
			candidatePyCodes[i] = null;
			candidateMatchLengths[i] = 0;
			candidateFlags[i] = 0;
		}
	}

	/**
	 * Pages the full-pinyin native matcher until requestedMax candidates (7 when 0) are gathered
	 * or nothing more is available. Per-page lists are cleared each time; the cumulative ZheGaiCi
	 * total and first match length reset only when initialMatched is 0, i.e. on a query's first
	 * page. Each call receives fresh matchInfo (64 ints per candidate) and CEC tables (24 entries
	 * of 4 chars).
	 */
	private ArrayList<CharSequence> matchPinyinCandidates(String combined,
			int initialMatched, int requestedMax) {
		if (combined.length() == 0) {
			return null;
		}
		pinyinComposition.setLength(0);
		if (initialMatched == 0) {
			this.pinyinMatchResult.totalFlagZheGaiCiWordCount = 0;
			this.pinyinMatchResult.firstNonZheGaiCiDanziSugggestionMatchedLength = 0;
		}

		this.matchResult.count = 0;
		this.matchResult.totalCount = 0;
		this.matchResult.bMoreAvailable = 1;
		matchResult.nTotalZheGaiCiWordCount = this.pinyinMatchResult.totalFlagZheGaiCiWordCount;
		pinyinMatchResult.candidates.clear();
		pinyinMatchResult.candidatePinyinSlices.clear();
		pinyinMatchResult.match_length.clear();
		pinyinMatchResult.customWordFlag.clear();
		suggestionProps.clear();
		this.pinyinMatchResult.flagZheGaiCiWordCount = 0;
		clearCrcBuffers();
		// The native matcher is given lowercase input, so case does not affect matching.
		String combinedLowerCase = combined.toLowerCase();
		if (SettingsStore.isInputCorrectEnabled() && shortCandidateCount > 0) {
			trimCandidates(segments);
		}
		int offset = initialMatched;
		if (requestedMax == 0) {
			requestedMax = DEFAULT_REQUEST_COUNT;
		}
		int[][] matchInfo = new int[lastCandidateCount][64];
		char[][][] cecTable = new char[lastCandidateCount][24][4];
		while (this.matchResult.bMoreAvailable != 0
				&& this.pinyinMatchResult.candidates.size() < requestedMax) {
			boolean retState = false;
			resetMatchBuffers();

			pinyinComposition.setLength(0);
			retState = matchPinyinNative(currentPrefix, combinedLowerCase,
					(short) offset, matchResult, pinyinComposition,
					candidateStrings, candidatePyCodes, candidateCodes,
					candidateMatchLengths, candidateFlags,
					false, (short) 0, matchInfo, cecTable);
			// While digit matching has not been switched off yet, a failed or final call is
			// retried once after updatePinyinDigitMatch turns it off. If the first result ended in
			// a single character, its page size is kept as breakSize. When the retry yields more
			// than that or reports more, count and totalCount fall back to the first run's values
			// and paging stops.
			if (pinyinDigitMode != 0 && (!retState || this.matchResult.bMoreAvailable == 0)) {
				int breakSize = 0;
				if (retState && this.matchResult.totalCount > 0) {
					if ((candidateStrings[this.matchResult.totalCount - 1]
							.length()) == 1) {
						breakSize = this.matchResult.count;
					}
				}
				int digitCount = this.matchResult.totalCount;
				pinyinComposition.setLength(0);
				updatePinyinDigitMatch(false);
				retState = matchPinyinNative(currentPrefix,
						combinedLowerCase, (short) offset, matchResult,
						pinyinComposition, candidateStrings,
						candidatePyCodes, candidateCodes,
						candidateMatchLengths, candidateFlags,
						false, (short) 0, matchInfo, cecTable);
				if (breakSize > 0
						&& (this.matchResult.count > breakSize || this.matchResult.bMoreAvailable == 1)) {
					updatePinyinDigitMatch(true);
					this.matchResult.count = breakSize;
					this.matchResult.totalCount = digitCount;
					this.matchResult.bMoreAvailable = 0;
				} else if (!retState) {
					updatePinyinDigitMatch(true);
				}
			}
			if (!retState) {
				break;
			}
			// Kept for the whole input: it is set from the first page's first candidate and
			// cleared only by consumeMatchedLength.
			if (this.pinyinMatchResult.firstSuggestionFullPinyin == null
					&& candidatePyCodes[0] != null) {
				this.pinyinMatchResult.firstSuggestionFullPinyin = getPinyinFromWordCode(
						candidatePyCodes[0], (char) 0);
			}
			for (int i = 0; i < this.matchResult.totalCount
					&& i < candidateStrings.length; i++) {
				// An emoticon candidate packs the row in the low byte and the column in the high
				// byte of its first char, and the offset in its second. For example, 0x0302 gives
				// row 2 and column 3.
				if (emoticonEnabled && isEmoticonFlag(candidateFlags[i])) {
					char temp = candidateStrings[i].charAt(0);
					short picon = (short) (temp & 0xff);
					short bicon = (short) ((temp >> 8) & 0xff);
					candidateStrings[i] = getEmoticonAt(picon, bicon,
							candidateStrings[i].charAt(1));
				}

				pinyinMatchResult.candidates.add(candidateStrings[i]);
				pinyinMatchResult.match_length
						.add(Integer.valueOf(candidateMatchLengths[i]));
				// A pinyin is stored only when it differs from the candidate text itself.
				if (candidateStrings[i] != null
						&& !candidateStrings[i].equals(candidatePyCodes[i])) {
					pinyinMatchResult.candidatesPyCodeMap.put(
							candidateStrings[i], candidatePyCodes[i]);
				}
				if (candidateStrings[i] != null && candidateCodes != null) {
					int len = candidateStrings[i].length();
					// Keeps only as many codes as the candidate has characters from the 128-int
					// native row.
					int[] codeArr = Arrays.copyOf(candidateCodes[i], len);
					pinyinMatchResult.candidatesDnaCodeMap.put(
							candidateStrings[i], codeArr);
				}
				pinyinMatchResult.customWordFlag.add(Integer.valueOf(candidateFlags[i]));
				// Counts ZheGaiCi candidates on this page. The first non-ZheGaiCi candidate's
				// match length is recorded once and kept across pages until a first-page query
				// resets it.
				if (isZheGaiCiFlag(candidateFlags[i])) {
					pinyinMatchResult.flagZheGaiCiWordCount++;
				} else if (pinyinMatchResult.firstNonZheGaiCiDanziSugggestionMatchedLength == 0) {
					pinyinMatchResult.firstNonZheGaiCiDanziSugggestionMatchedLength = candidateMatchLengths[i];
				}
				// Builds a comma-separated code list for candidate i from its CEC entries, up to
				// the first zero entry, and drops the trailing comma. For example, entries 1 and 8
				// give "1,4,", stored as "1,4" under the candidate's page index.
				if (isCecFlag(candidateFlags[i])) {
					try {
						String temp = "";
						for (int k = 0; k < cecTable[i].length; k++) {
							char c3 = cecTable[i][k][0];
							if (c3 == '\0') {
								break;
							}
							temp += getCommonFlagCode(c3);
						}
						if (!StringUtils.isEmpty(temp)) {
							temp = temp.substring(0, temp.length() - 1);
							pinyinMatchResult.mCecWordFlag.put(i, temp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// CRC flags and positions are read from row 0 of the table, the page's first
					// candidate: element 0 is the flag and element 3 the position, and zero rows
					// are skipped.
					for (int k = 0; k < cecTable[0].length; k++) {
						if (cecTable[0][k][0] == '\0') {
							continue;
						}
						this.pinyinMatchResult.mCrcFlag
								.add(Integer.valueOf(cecTable[0][k][0]));
						this.pinyinMatchResult.mCRCPosition
								.add(Integer.valueOf(cecTable[0][k][3]));
					}
					if (i == 0) {
						// Collects the non-zero separator positions of the first candidate,
						// skipping a zero at index 0 and stopping at the first later zero, then
						// drops the last one. {2,5,7,0} gives [2,5]; {0,3,6,0} gives [3].
						for (int j = 0; j < matchInfo[0].length
								&& (j > 0 && matchInfo[0][j] == 0 ? false
										: true); j++) {
							if (matchInfo[0][j] != 0) {
								this.pinyinMatchResult.mCrcPinyinSeparatorPosition
										.add(Integer.valueOf(matchInfo[0][j]));
							}
						}
						int csize = this.pinyinMatchResult.mCrcPinyinSeparatorPosition
								.size();
						if (csize > 0) {
							csize = csize - 1;
							if (csize < this.pinyinMatchResult.mCrcPinyinSeparatorPosition
									.size()) {
								this.pinyinMatchResult.mCrcPinyinSeparatorPosition
										.remove(csize);
							}
						}
					}
				}
			}
			// matchResult.count is this call's page size, so offset becomes the index where the
			// next native call resumes.
			offset += matchResult.count;
		}
		// An empty result sets resultState to false, so getPinyinResult returns null after it.
		if (pinyinMatchResult.candidates.isEmpty()) {
			this.matchResult.bMoreAvailable = 0;
			pinyinMatchResult.resultState = false;
			return null;
		}
		// count becomes the cumulative offset, which fetchMoreCandidates uses as the start of the
		// next page.
		this.matchResult.count = offset;
		this.matchResult.matchLength.addAll(pinyinMatchResult.match_length);
		pinyinMatchResult.resultState = true;
		pinyinMatchResult.matchResult = this.matchResult;
		pinyinMatchResult.pinyin_composition = pinyinComposition;
		pinyinMatchResult.totalMatchedCount = offset;
		this.pinyinMatchResult.totalFlagZheGaiCiWordCount += this.pinyinMatchResult.flagZheGaiCiWordCount;
		ArrayList<CharSequence> temp = new ArrayList<CharSequence>();
		temp.addAll(pinyinMatchResult.candidates);
		InputTraceRecorder.Companion.getInstance().saveNativeLogs(1);
		return temp;
	}

	/**
	 * The first set bit wins, tested in the order 1, 2, 4, 8. Code 5 gives "1,", code 6 gives
	 * "2,", and a code with none of these bits gives "".
	 */
	public String getCommonFlagCode(int code) {
		if (isFlagThree(code)) {
			return "1,";
		} else if (isStrokeFlag(code)) {
			return "2,";
		} else if (isFlagFourAlias(code)) {
			return "3,";
		} else if (isCompositeFlag(code)) {
			return "4,";
		} else {
			return "";
		}
	}

	/**
	 * Digit-keyboard pinyin matching. Selected spellings come from pinyinList in continuous mode,
	 * or from the one stored reading at vianSelectedIndex otherwise (null when out of range, e.g.
	 * 0xffff). A first native call fills the candidates, readings and composition, followed by the
	 * same digit retry as matchPinyinCandidates; then pages are added until requestedMax. Any
	 * exception is reported and gives null.
	 */
	private ArrayList<CharSequence> matchPinyinDigit(String combined,
			int userMatchIdx, int vianSelectedIndex, int requestedMax) {
		ArrayList<CharSequence> list = null;
		try {
			if (combined.length() == 0) {
				return null;
			}
			StringBuffer compose = new StringBuffer();
			resetMatchBuffers();
			String[] matchResults = new String[pinyinSliceCount];
			// The native side writes up to 20 possible readings here; they are later stored as
			// pinyin_match_result for appendPinyinMatch and for picks by index.
			String[] pyListPtr = new String[20];
			String[] selectedPinyinPtr = null;
			if (SettingsStore.isPinyinSelectSpellContinuously()) {
				if (pinyinList.size() > 0) {
					selectedPinyinPtr = pinyinList.toArray(new String[pinyinList.size()]);
				}
			} else {
				if (pinyinMatchResult.pinyin_match_result != null
						&& vianSelectedIndex >= 0
						&& vianSelectedIndex < pinyinMatchResult.pinyin_match_result.length) {
					selectedPinyinPtr = new String[] { pinyinMatchResult.pinyin_match_result[vianSelectedIndex] };
				}
			}
			if (requestedMax == 0) {
				requestedMax = DEFAULT_REQUEST_COUNT;
			}
			if (userMatchIdx == 0) {
				this.pinyinMatchResult.totalFlagZheGaiCiWordCount = 0;
				this.pinyinMatchResult.firstNonZheGaiCiDanziSugggestionMatchedLength = 0;
			}

			this.matchResult.count = 0;
			this.matchResult.totalCount = 0;
			this.matchResult.bMoreAvailable = 1;
			matchResult.nTotalZheGaiCiWordCount = this.pinyinMatchResult.totalFlagZheGaiCiWordCount;

			boolean retState = false;
			retState = matchPinyinDigitNative(currentPrefix,
					combined, (short) userMatchIdx, selectedPinyinPtr,
					matchResult, compose, candidateStrings, candidatePyCodes,
					candidateCodes, candidateMatchLengths, candidateFlags,
					pyListPtr, matchResults, false, (short) 0);
			if (pinyinDigitMode != 0 && (!retState || this.matchResult.bMoreAvailable == 0)) {
				int cut = 0;
				if (retState && this.matchResult.totalCount > 0) {
					if ((candidateStrings[this.matchResult.totalCount - 1]
							.length()) == 1) {
						cut = this.matchResult.count;
					}
				}
				int digitCount = this.matchResult.totalCount;
				compose.setLength(0);
				updatePinyinDigitMatch(false);
				retState = matchPinyinDigitNative(currentPrefix,
						combined, (short) userMatchIdx, selectedPinyinPtr,
						matchResult, compose, candidateStrings, candidatePyCodes,
						candidateCodes, candidateMatchLengths, candidateFlags,
						pyListPtr, matchResults, false, (short) 0);
				if (cut > 0
						&& (this.matchResult.count > cut || this.matchResult.bMoreAvailable == 1)) {
					updatePinyinDigitMatch(true);
					this.matchResult.count = cut;
					this.matchResult.totalCount = digitCount;
					this.matchResult.bMoreAvailable = 0;
				} else if (!retState) {
					updatePinyinDigitMatch(true);
				}
			}
			// Stored before the lists are rebuilt; isPinyinInputEmpty treats 0xffff as no reading
			// picked.
			pinyinMatchResult.reqMatchIndex = vianSelectedIndex;
			pinyinMatchResult.resultState = retState;
			pinyinMatchResult.pinyin_composition = compose;
			pinyinMatchResult.matchResult = this.matchResult;
			pinyinMatchResult.candidates.clear();
			pinyinMatchResult.candidatePinyinSlices.clear();
			pinyinMatchResult.customWordFlag.clear();
			pinyinMatchResult.match_length.clear();
			suggestionProps.clear();
			pinyinMatchResult.flagZheGaiCiWordCount = 0;
			clearCrcBuffers();
			if (retState) {
				if (pinyinMatchResult.firstSuggestionFullPinyin == null
						&& candidatePyCodes[0] != null) {
					this.pinyinMatchResult.firstSuggestionFullPinyin = getPinyinFromWordCode(
							candidatePyCodes[0], (char) 0);
				}
				for (int i = 0; i < this.matchResult.totalCount
						&& i < candidateStrings.length; i++) {
					if (i >= matchResults.length || i >= candidateFlags.length
							|| i >= candidateMatchLengths.length
							|| i >= candidatePyCodes.length) {
						break;
					}
					if (emoticonEnabled && isEmoticonFlag(candidateFlags[i])) {
						char temp = candidateStrings[i].charAt(0);
						short picon = (short) (temp & 0xff);
						short bicon = (short) ((temp >> 8) & 0xff);
						candidateStrings[i] = getEmoticonAt(picon, bicon,
								candidateStrings[i].charAt(1));
					}

					pinyinMatchResult.candidates
							.add(candidateStrings[i]);
					pinyinMatchResult.candidatePinyinSlices
							.add(matchResults[i]);
					pinyinMatchResult.customWordFlag
							.add(Integer.valueOf(candidateFlags[i]));
					pinyinMatchResult.match_length
							.add(Integer.valueOf(candidateMatchLengths[i]));
					if (candidateStrings[i] != null
							&& !candidateStrings[i]
									.equals(candidatePyCodes[i])) {
						pinyinMatchResult.candidatesPyCodeMap.put(
								candidateStrings[i], candidatePyCodes[i]);
					}
					if (candidateStrings[i] != null && candidateCodes != null) {
						int len = candidateStrings[i].length();
						int[] codeArr = Arrays.copyOf(candidateCodes[i],
								len);
						pinyinMatchResult.candidatesDnaCodeMap.put(
								candidateStrings[i], codeArr);
					}
					if (isZheGaiCiFlag(candidateFlags[i])) {
						pinyinMatchResult.flagZheGaiCiWordCount++;
					} else if (pinyinMatchResult.firstNonZheGaiCiDanziSugggestionMatchedLength == 0) {
						pinyinMatchResult.firstNonZheGaiCiDanziSugggestionMatchedLength = candidateMatchLengths[i];
					}
				}
			}
			// Keeps only the leading non-null readings. For example, 3 filled slots give a
			// 3-element array, and all 20 filled keep the array itself.
			int size = 0;
			for (int j = 0; j < pyListPtr.length; j++) {
				if (pyListPtr[j] != null) {
					size++;
				} else {
					break;
				}
			}
			if (size < pyListPtr.length) {
				pinyinMatchResult.pinyin_match_result = new String[size];
				System.arraycopy(pyListPtr, 0,
						pinyinMatchResult.pinyin_match_result, 0, size);
			} else {
				pinyinMatchResult.pinyin_match_result = pyListPtr;
			}
			// Follow-up pages use their own composition and readings buffers, so the first call's
			// composition and reading list stay stored.
			if (retState && this.matchResult.bMoreAvailable != 0
					&& pinyinMatchResult.candidates.size() < requestedMax) {
				StringBuffer buffer = new StringBuffer();
				String[] morePyList = new String[20];
				// Skips past the first call's candidates before asking for more.
				userMatchIdx = userMatchIdx + this.matchResult.count;
				while (this.matchResult.bMoreAvailable != 0
						&& pinyinMatchResult.candidates.size() < requestedMax) {
					// The native side is given the ZheGaiCi count of earlier queries plus those
					// already on this page.
					this.matchResult.nTotalZheGaiCiWordCount = this.pinyinMatchResult.totalFlagZheGaiCiWordCount
							+ this.pinyinMatchResult.flagZheGaiCiWordCount;
					retState = matchPinyinDigitNative(currentPrefix,
							combined, (short) userMatchIdx,
							selectedPinyinPtr, matchResult, buffer,
							candidateStrings, candidatePyCodes, candidateCodes,
							candidateMatchLengths, candidateFlags, morePyList,
							matchResults, false, (short) 0);
					if (!retState) {
						break;
					}
					for (int i = 0; i < this.matchResult.totalCount
							&& i < candidateStrings.length; i++) {

						if (emoticonEnabled
								&& isEmoticonFlag(candidateFlags[i])) {
							char temp = candidateStrings[i]
									.charAt(0);
							short picon = (short) (temp & 0xff);
							short bicon = (short) ((temp >> 8) & 0xff);
							candidateStrings[i] = getEmoticonAt(picon,
									bicon, candidateStrings[i]
											.charAt(1));
						}

						pinyinMatchResult.candidates.add(candidateStrings[i]);
						pinyinMatchResult.candidatePinyinSlices.add(matchResults[i]);
						pinyinMatchResult.customWordFlag.add(Integer.valueOf(candidateFlags[i]));
						pinyinMatchResult.match_length.add(Integer.valueOf(candidateMatchLengths[i]));
						if (candidateStrings[i] != null
								&& !candidateStrings[i]
										.equals(candidatePyCodes[i])) {
							pinyinMatchResult.candidatesPyCodeMap.put(
									candidateStrings[i], candidatePyCodes[i]);
						}

						if (candidateStrings[i] != null
								&& candidateCodes != null) {
							int len = candidateStrings[i]
									.length();
							int[] codeArr = Arrays.copyOf(
									candidateCodes[i], len);
							pinyinMatchResult.candidatesDnaCodeMap
									.put(candidateStrings[i], codeArr);
						}

						if (isZheGaiCiFlag(candidateFlags[i])) {
							pinyinMatchResult.flagZheGaiCiWordCount++;
						} else if (pinyinMatchResult.firstNonZheGaiCiDanziSugggestionMatchedLength == 0) {
							pinyinMatchResult.firstNonZheGaiCiDanziSugggestionMatchedLength = candidateMatchLengths[i];
						}

					}

					userMatchIdx = userMatchIdx + this.matchResult.count;
				}
				// count holds the cumulative index here. In both branches totalMatchedCount is set
				// from userMatchIdx, which is what fetchMoreCandidates reads for mode one.
				this.matchResult.count = userMatchIdx;
				this.matchResult.matchLength.addAll(pinyinMatchResult.match_length);
			} else if (retState) {
				// Single-call case: lengths come straight from the native buffer for each of its
				// totalCount candidates.
				userMatchIdx = userMatchIdx + matchResult.count;
				for (int i = 0; i < this.matchResult.totalCount
						&& (candidateMatchLengths == null || i < candidateMatchLengths.length); i++) {
					this.matchResult.matchLength
							.add(Integer.valueOf(candidateMatchLengths[i]));
				}
			}

			if (!retState) {
				this.matchResult.bMoreAvailable = 0;
				return null;
			}
			pinyinMatchResult.totalMatchedCount = userMatchIdx;
			this.pinyinMatchResult.totalFlagZheGaiCiWordCount += this.pinyinMatchResult.flagZheGaiCiWordCount;
			InputTraceRecorder.Companion.getInstance().saveNativeLogs(2);
			list = new ArrayList<CharSequence>(pinyinMatchResult.candidates);
		} catch (Exception e) {
			BugTagsManager.Companion.getInstance().sendException(e);
			list = null;
		}
		return list;
	}

	/**
	 * Non-null only when the last pinyin query succeeded: matchPinyinCandidates clears resultState
	 * on an empty result, and matchPinyinDigit stores its native result.
	 */
	public PinyinMatchResult getPinyinResult() {
		if (pinyinMatchResult.resultState) {
			return pinyinMatchResult;
		}
		return null;
	}

	public List<SuggestionWordProperty> getSuggestionWords() {
		return suggestionProps;
	}

	public List<SuggestionWordProperty> getAssociationWords() {
		return associationProps;
	}

	private void resetCorrectionState() {
	}

	/**
	 * Acts only while pinyinDigitMode is -1: it sets it to 0 and tells the native matcher. Later
	 * calls change nothing.
	 */
	public void updatePinyinDigitMatch(boolean specialMode) {
		if (pinyinDigitMode < 0) {
			pinyinDigitMode = 0;
			switchPinyinDigitMatchFlagNative(pinyinDigitMode);
		}
	}

	public boolean isDigitMatchFlag() {
		return this.pinyinDigitMode == MODE_DIGIT_NORMAL;
	}

	/**
	 * Stores the mode as 1 or 0 and hands the same value to the native matcher.
	 */
	public void setDanziMode(boolean flag) {
		danziModeValue = flag ? 1 : 0;
		switchPinyinMatchDanziModeNative(danziModeValue);
	}

	public static boolean isDanziMode() {
		return danziModeValue == DANZI_MODE_ON;
	}

	/**
	 * Returns the readings of a digit string, or null when the native conversion fails; flag is
	 * filled by the native call.
	 */
	public String getDigit2Pinyin(String digitStr, int[] flag) {
		StringBuffer pinyinBuff = new StringBuffer();
		if (getDigit2PinyinNative(digitStr, pinyinBuff, flag))
			return pinyinBuff.toString();
		else
			return null;
	}

	/**
	 * Null when the native conversion fails; seperator is placed between syllables, and (char) 0
	 * is passed when none is wanted.
	 */
	public static String getPinyinFromWordCode(String word, char seperator) {
		StringBuffer pinyinBuff = new StringBuffer();
		if (wordCode2PinyinNative(word, pinyinBuff, seperator))
			return pinyinBuff.toString();
		else
			return null;
	}

	public static String getRealHanziFromWordCode(String word) {
		StringBuffer out = new StringBuffer();
		if (wordCode2RealHanziNative(word, out))
			return out.toString();
		else
			return null;
	}

	/**
	 * Converts each run of characters in U+4E00..U+9FAF to pinyin in one native call, with spaces
	 * between syllables. Other characters are copied; those in U+9FB0..U+EFFF become a space and
	 * U+F000 is dropped. For example, "a" + two CJK chars + "b" gives "a", the run's pinyin, then
	 * "b". A run whose conversion fails is dropped.
	 */
	public static String pinyinOfMixedText(String text) {
		StringBuffer out = new StringBuffer();
		StringBuffer segment = new StringBuffer();
		int hanNum = 0;
		for (int i = 0; i < text.length(); i++) {
			char c1 = text.charAt(i);
			if (c1 >= 0x4e00 && c1 <= 0x9faf) {
				segment.append(c1);
				hanNum = hanNum + 1;
			} else {
				if (hanNum > 0) {
					StringBuffer buf = new StringBuffer();
					if (Engine.wordCode2PinyinNative(segment.toString(),
							buf, ' '))
						out.append(buf);

					hanNum = 0;
					segment.setLength(0);
				}

				if (c1 <= 0xf000 && c1 >= 0x4e00) {
					if (c1 < 0xf000)
						out.append(' ');
				} else
					out.append(c1);
			}
		}

		if (hanNum > 0) {
			StringBuffer buf = new StringBuffer();
			if (Engine.wordCode2PinyinNative(segment.toString(), buf, ' '))
				out.append(buf);
			segment.setLength(0);
		}
		return out.toString();
	}

	/**
	 * Converts only the CJK characters, reading by reading. When the reading count matches the
	 * character count, each character is followed by its reading in brackets and a space, e.g.
	 * char1(r1) char2(r2); otherwise the raw apostrophe-joined readings are returned. Text without
	 * CJK characters gives "".
	 */
	public static String pinyinWithSpelling(String text) {
		StringBuffer buf = new StringBuffer();
		StringBuffer piyins = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= 0x4e00 && c <= 0x9faf) {
				piyins.append(c);
			}
		}
		String result = "";
		if (piyins.length() > 0 && getPinyinOfStringNative(piyins.toString(), buf, '\'')) {
			String bufArr[] = buf.toString().split("'");
			if (piyins.length() == bufArr.length) {
				for (int i = 0; i < piyins.length(); i++) {
					result = result + piyins.substring(i, i + 1);
					result = result + "(" + bufArr[i] + ") ";
				}
			} else {
				result = buf.toString();
			}
		}
		return result;
	}

	/**
	 * Splits the readings at apostrophes, one per character, and returns the native code string,
	 * or null on failure.
	 */
	public static String hanziToPinyinCode(String appendix, String pinyinStr) {
		StringBuffer codesBuff = new StringBuffer();
		String[] pinyin = pinyinStr.split("'");

		if (hanziPinyin2CodeNative(appendix, pinyin, codesBuff))
			return codesBuff.toString();
		else
			return null;
	}

	/**
	 * One native call per page. strokeOffset advances by the page size for fetchMoreCandidates,
	 * and only the first count entries are returned.
	 */
	private ArrayList<CharSequence> matchStrokeCandidates(String strokeString,
			int initOffset, int requestedMax) {
		String[] matched = new String[pinyinSliceCount];
		int[] length = new int[pinyinSliceCount];
		boolean isSuccess = matchStrokeNative(strokeString, (short) initOffset,
				matchResult, matched, length);
		if (isSuccess && matchResult.count > 0) {
			strokeOffset = initOffset + matchResult.count;
			return new ArrayList<CharSequence>(Arrays.asList(matched).subList(0,
					matchResult.count));
		}
		return null;
	}

	/**
	 * Same paging loop as matchLatin, bounded by requestedMax, with up to 9 results per call.
	 * Their match lengths are appended to matchResult.matchLength so that consumeMatchedLength can
	 * use them.
	 */
	private ArrayList<CharSequence> matchZhuyinCandidates(String zhuyinString,
			int initOffset, int requestedMax) {
		ArrayList<CharSequence> list = new ArrayList<CharSequence>();
		ArrayList<Integer> matchLengths = new ArrayList<Integer>();
		int offset = initOffset;
		this.matchResult.count = 0;
		this.matchResult.bMoreAvailable = 1;
		while (this.matchResult.bMoreAvailable != 0
				&& list.size() < requestedMax) {
			boolean retState = false;
			String[] matchedResults = new String[MAX_CRC_COUNT];
			int[] length = new int[MAX_CRC_COUNT];
			retState = matchZhuyinNative(zhuyinString, (short) offset,
					matchResult, matchedResults, length);
			if (!retState) {
				break;
			}
			for (int i = 0; i < this.matchResult.count
					&& i < matchedResults.length && i < length.length; i++) {
				list.add(matchedResults[i]);
				matchLengths.add(Integer.valueOf(length[i]));
			}
			offset += matchResult.count;
		}
		if (list.isEmpty()) {
			this.matchResult.bMoreAvailable = 0;
			return null;
		}
		this.matchResult.count = offset;
		this.matchResult.matchLength.addAll(matchLengths);
		return list;
	}

	/**
	 * A single native call fills up to associationMaxCount words after the given character. When
	 * simplified-to-traditional conversion is active, each converted word's source form is stored
	 * as its pinyin code, so getPinyinOfCandidate can map it back.
	 */
	private ArrayList<CharSequence> queryChineseAssociation(char prefix,
			int requiredSize) {
		boolean retState = false;
		String[] results = new String[associationMaxCount];
		String[] pyResults = new String[associationMaxCount];
		int[] customWordFlags = new int[associationMaxCount];
		retState = chineseQueryAssociationNative(prefix, matchResult, results,
				pyResults, (short) associationMaxCount, customWordFlags);
		if (retState && (matchResult.totalCount > 0)) {
			if (isNeedTransSc2TcNative()) {
				for (int i = 0; i < matchResult.totalCount
						&& i < results.length; i++) {
					if (results[i] != null && !results[i].equals(pyResults[i])) {
						pinyinMatchResult.candidatesPyCodeMap.put(results[i],
								pyResults[i]);
					}
				}
			}
			return new ArrayList<CharSequence>(Arrays.asList(results).subList(0,
					matchResult.totalCount));
		}
		return null;
	}

	/**
	 * Same as queryChineseAssociation, but keyed by a prefix string, a product id and the typed
	 * input.
	 */
	private ArrayList<CharSequence> matchPinyinCandidatesByPrefix(
			String searchPrefix, String alcProduct, String input) {
		boolean retState = false;
		String[] results = new String[associationMaxCount];
		String[] pyResults = new String[associationMaxCount];
		int[] customWordFlags = new int[associationMaxCount];
		retState = chineseQueryAssociationNative(searchPrefix, alcProduct,
				input, matchResult, results, pyResults,
				(short) associationMaxCount, customWordFlags);
		if (retState && (matchResult.totalCount > 0)) {
			if (isNeedTransSc2TcNative()) {
				for (int i = 0; i < matchResult.totalCount
						&& i < results.length; i++) {
					if (results[i] != null && !results[i].equals(pyResults[i])) {
						pinyinMatchResult.candidatesPyCodeMap.put(results[i],
								pyResults[i]);
					}
				}
			}
			return new ArrayList<CharSequence>(Arrays.asList(results).subList(0,
					matchResult.totalCount));
		}
		return null;
	}

	/**
	 * Marks user data dirty even if the native update then fails. Null or empty words return false
	 * without a native call.
	 */
	public boolean updateContactEduw(String word) {
		if (word != null && word.length() > 0) {
			userDataDirty = true;
			InputTraceRecorder.Companion.getInstance().appendTimedLog(
					"Engine  updateContactEduwNative    word   " + word);
			boolean result = updateContactEduwNative(currentLanguage.ordinal(), word,
					(short) word.length());
			InputTraceRecorder.Companion.getInstance().saveNativeLogs(0);
			return result;
		}
		return false;
	}

	/**
	 * Like updateContactEduw, but records the word in the native frequency cache of the current
	 * language.
	 */
	public boolean updateWordFrequency(String word) {
		if (word != null && word.length() > 0) {
			userDataDirty = true;
			InputTraceRecorder.Companion.getInstance().appendTimedLog(
					"Engine  updateWordFrequency    word   " + word);
			boolean result = updateCacheNative(currentLanguage.ordinal(), word,
					(short) word.length());
			InputTraceRecorder.Companion.getInstance().saveNativeLogs(0);
			return result;
		}
		return false;
	}

	/**
	 * Read-only lookup, so the dirty flag is left alone.
	 */
	public boolean findCache(String word) {
		if (word != null && word.length() > 0) {
			return findCacheNative(currentLanguage.ordinal(), word,
					(short) word.length());
		} else {
			return false;
		}
	}

	/**
	 * Marks user data dirty before the native removal, whatever its result.
	 */
	public boolean removeCache(String word) {
		if (word != null && word.length() > 0) {
			userDataDirty = true;
			return removeCacheNative(currentLanguage.ordinal(), word,
					(short) word.length());
		} else {
			return false;
		}
	}

	private static boolean userDataLoaded = false;
	/**
	 * initContactsData proceeds when this is true, or while the one-time auto-load setting is
	 * still true.
	 */
	private static boolean contactDataLoaded = false;
	/**
	 * Marks the data as loaded and dirty, so the next saveUserData writes the cleared state.
	 */
	public boolean clearUserData(boolean clear) {
		userDataLoaded = true;
		userDataDirty = true;
		return clearUserDataNative(clear);
	}

	public void setUserDataLoaded(boolean isUserDataLoaded) {
		userDataLoaded = isUserDataLoaded;
	}

	public void setContactDataLoaded(boolean isContacted) {
		contactDataLoaded = isContacted;
	}

	/**
	 * Returns early when contacts were already imported once and no reload was requested, or while
	 * the loader is busy. The listener replaces all native contact words with names of at most 8
	 * CJK or Latin letters, saves user and contact data, and clears the one-time setting and
	 * contactDataLoaded. Any exception in it is swallowed.
	 */
	public void initContactsData() {

		if (!contactDataLoaded &&
				!SettingsStore.getBoolean("only_first_auto_load_contacts_data", true)) {
			return;
		}
		if (ContactDataLoader.getInstance().isLoading()) {
			return;
		}

		ContactDataLoader.getInstance().load(
				new ContactsLoadListener() {
							@Override
							public void onContactsLoaded(int totalCount, List<String> items) {
								try {
									Engine.this.clearContactDataNative();
									for (int i = 0; i < items.size(); i++) {
										String word = items.get(i);
										/* Skip contact names longer than 8 characters */
										if (word != null
												&& word.length() <= MAX_CONTACT_NAME_LENGTH
												&& word.matches("[\\u4e00-\\u9faf,a-z,A-Z]+")) {
											Engine.getInstance().updateContactEduw(word);
										}
									}
									Engine.this.saveUserData(AppContext.context);
									Engine.this.saveContactData(AppContext.context);
									InputTraceRecorder.Companion
											.getInstance()
											.appendTimedLog(
													"Engine  initContactsData     saveUserData  ");
									items.clear();
									SettingsStore
											.setBoolean("only_first_auto_load_contacts_data", false);
									Engine.this.setContactDataLoaded(false);
									SettingsStore.save();
									SettingsStore.setBoolean("auto_load_contacts_ext",
											false);
								} catch (Exception e) {
								}
							}
						});
	}

	/**
	 * Reads up to 16 bytes in pairs and appends each non-zero byte as a char, stopping at a pair
	 * of zeros. For example, 'V',0,'1',0,'.',0,'4',0,0,0 gives "V1.4". A missing file or a read
	 * error gives "" or the part read so far.
	 */
	public String readUserDataPrefix(Context context) {
		String tag = "";
		try {
			String curFilesDir = context.getFilesDir().toString();
			if (new File(curFilesDir + File.separator + USER_DATA_FILE)
					.exists()) {
				FileInputStream infile = context.openFileInput(USER_DATA_FILE);
				if (infile != null) {
					int dataCount = Math.min(infile.available(), 16);
					if (dataCount > 0) {
						byte[] data = new byte[dataCount];
						infile.read(data, 0, dataCount);
						int idx = 0;
						while (idx < dataCount) {
							byte v1 = data[idx++];
							byte v2 = data[idx++];
							if (v1 == 0 && v2 == 0)
								break;
							if (v1 != 0)
								tag = tag + String.valueOf((char) v1);
							if (v2 != 0)
								tag = tag + String.valueOf((char) v2);
						}
					}
					infile.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tag;
	}

	/**
	 * True when the stored prefix differs from "V1.4", ignoring case; a missing file reads as ""
	 * and so counts as changed.
	 */
	public boolean isUserDataChanged(Context context) {
		String tag1 = readUserDataPrefix(context);
		String tag2 = getDataVersion();
		if (tag1 != null && tag2 != null)
			return !tag1.equalsIgnoreCase(tag2);
		else
			return true;
	}

	/**
	 * With no user file, or when loading throws, native user data is cleared and marked loaded.
	 * Returns false on every path.
	 */
	public boolean loadUserData(Context context) {
		try {
			String curFilesDir = context.getFilesDir().toString();
			if (!new File(curFilesDir + File.separator + USER_DATA_FILE)
					.exists()) {
				clearUserData(true);
				userDataLoaded = true;
				return false;
			}
			loadUserDataNative(curFilesDir + File.separator + USER_DATA_FILE);
		} catch (Exception e) {
			e.printStackTrace();
			clearUserData(true);
			userDataLoaded = true;
		}
		return false;
	}

	/**
	 * Writes only when something changed since the last save. The dirty flag stays set when the
	 * native save throws, so the next call retries. Returns false on every path.
	 */
	public boolean saveUserData(Context context) {
		if (userDataDirty) {
			try {
				saveUserDataNative(context.getFilesDir().toString()
						+ File.separator + USER_DATA_FILE);
				userDataDirty = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Hands the whole contact file to the native side and returns true only then. An empty file
	 * sets contactDataLoaded so initContactsData will import contacts. A missing file or an error
	 * also clears native contact data.
	 */
	public boolean loadContactData(Context context) {
		boolean result = false;
		try {
			String curFilesDir = context.getFilesDir().toString();
			if (new File(curFilesDir + File.separator + CONTACT_DATA_FILE)
					.exists()) {
				FileInputStream infile = context
						.openFileInput(CONTACT_DATA_FILE);
				if (infile != null) {
					try {
						int dataCount = infile.available();
						if (dataCount > 0) {
							byte[] data = new byte[dataCount];
							infile.read(data);
							setContactDataNative(data);
							result = true;
						} else {
							setContactDataLoaded(true);
						}
					} finally {
						infile.close();
					}
				}
			} else {
				markContactDataCleared();
				setContactDataLoaded(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			markContactDataCleared();
			setContactDataLoaded(true);
		}
		return result;
	}

	/**
	 * openFileOutput in MODE_PRIVATE truncates the file first, so when the native side returns
	 * null the file is left empty and false is returned.
	 */
	public boolean saveContactData(Context context) {
		boolean result = false;
		try {
			FileOutputStream outfile = context.openFileOutput(CONTACT_DATA_FILE,
					Context.MODE_PRIVATE);
			if (outfile != null) {
				try {
					byte[] data = this.getContactDataNative();
					if (data != null) {
						outfile.write(data);
						result = true;
					}
				} finally {
					outfile.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Clearing contact data also dirties user data, so the next saveUserData writes.
	 */
	public boolean markContactDataCleared() {
		userDataDirty = true;
		return clearContactDataNative();
	}

	/**
	 * Only marks user data dirty for a non-empty word; returns false on every path.
	 */
	public boolean addContactWord(String word) {
		if (word != null && word.length() > 0) {
			userDataDirty = true;
		}
		return false;
	}

	public boolean removeContactWord(String word) {
		if (word != null && word.length() > 0) {
			userDataDirty = true;
		}
		return false;
	}

	public boolean markUserDataDirty(){
		userDataDirty = true;
		return false;
	}

	/**
	 * Passes the whole update-words file to the native side; true only when it existed and was
	 * non-empty.
	 */
	public boolean loadUpdateWords(Context context) {
		boolean result = false;
		try {
			String curFilesDir = context.getFilesDir().toString();
			if (new File(curFilesDir + File.separator + UPDATE_WORDS_FILE)
					.exists()) {
				FileInputStream infile = context
						.openFileInput(UPDATE_WORDS_FILE);
				if (infile != null) {
					int dataCount = infile.available();
					if (dataCount > 0) {
						byte[] data = new byte[dataCount];
						infile.read(data);
						setUpdateWordsNative(data);
						result = true;
					}
					infile.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Both passes null as the dictionary path; setupSession sets the files directory instead.
	 */
	public static boolean resetDictPath() {
		return setDictAndLdbDataPathNative(null);
	}

	public static boolean clearDictPath() {
		return setDictAndLdbDataPathNative(null);
	}

	public static boolean reloadBdbModel() {
		return reloadBdbModelNative(AppContext.context.getFilesDir()
				.toString() + File.separator + BDB_MODEL_FILE);
	}

	/**
	 * The fourth path, the base dictionary file, goes to the native parameter for the user n-gram
	 * file.
	 */
	public static boolean reloadNgramModel() {
		return reloadNgramModelNative(AppContext.context.getFilesDir()
				.toString() + File.separator + GRAM1_FILE,
				AppContext.context.getFilesDir()
						.toString() + File.separator + GRAM2_FILE,
				AppContext.context.getFilesDir()
						.toString() + File.separator + GRAM3_TABLE_FILE,
				AppContext.context.getFilesDir()
						.toString() + File.separator + MYA_BASE_DICT_FILE);
	}

	public ArrayList<CharSequence> getToneSuggestions(String pinyin, int wordCount,
			int tone, int limit, int[] counts) {
		return querySuggestionsByPinyinTone(pinyin, wordCount, tone, limit, 0, counts);
	}

	public ArrayList<CharSequence> getToneSuggestionsMatched(String pinyin, int wordCount,
			int tone, int limit, int[] counts) {
		return querySuggestionsByPinyinTone(pinyin, wordCount, tone, limit, 1, counts);
	}

	/**
	 * Needs a non-null pinyin and a tone of 1..5. The native side fills three counts, and
	 * resultIndex (0..2) picks how many suggestions to return. counts gets the total, the total
	 * minus the other two, then the second and third. For example, {20,5,3} gives counts
	 * {20,12,5,3}, and resultIndex 1 returns the first 5.
	 */
	private ArrayList<CharSequence> querySuggestionsByPinyinTone(String pinyin,
			int wordCount, int tone, int limit, int resultIndex, int[] counts) {
		if (pinyin != null && tone >= 1 && tone <= 5) {
			if (limit <= 0) {
				if (resultIndex != 1 && resultIndex != 3) {
					limit = MAX_LIMIT_219;
				} else {
					limit = MAX_ASSOC_COUNT;
				}
			}
			String[] suggestions = new String[limit];
			int[] resultCounts = new int[3];
			if (getSuggestionsByPinyinToneNative(pinyin.toLowerCase(), (short) wordCount,
					(short) tone, suggestions, (short) limit, resultCounts, false)
					&& resultIndex >= 0 && resultIndex <= 2) {
				if (counts != null && counts.length >= 4) {
					counts[0] = resultCounts[0];
					counts[1] = resultCounts[0] - resultCounts[1] - resultCounts[2];
					counts[2] = resultCounts[1];
					counts[3] = resultCounts[2];
				}
				if (resultCounts[resultIndex] > 0) {
					return new ArrayList<CharSequence>(Arrays.asList(suggestions)
							.subList(0, resultCounts[resultIndex]));
				}
			}
		}
		return null;
	}

	/**
	 * Always returns all five slots when the native call succeeds; slots it did not fill stay
	 * null.
	 */
	public ArrayList<CharSequence> getToneInfoByPinyin(String pinyin, int toneIndex,
			int[] automatchedSuggestion) {
		String[] suggestions = new String[5];
		if (getToneInfoByPinyinNative(pinyin.toLowerCase(), (short) toneIndex,
				suggestions, automatchedSuggestion, false)) {
			return new ArrayList<CharSequence>(Arrays.asList(suggestions));
		}
		return null;
	}

	/**
	 * Asks the native side for the full table on every call; only the first result builds the
	 * index map.
	 */
	public String[] getPinyinTable() {
		String[] pinyinTable = new String[getPinyinTotalCountNative()];
		getPinyinTableNative(pinyinTable);
		if (pinyinIndexMap == null) {
			pinyinIndexMap = new HashMap<String, Integer>();
			for (int i = 0; i < pinyinTable.length; i++) {
				pinyinIndexMap.put(pinyinTable[i], i);
			}
		}
		return pinyinTable;
	}

	/**
	 * Lowercases the pinyin before the lookup; returns -1 when it is not in the table.
	 */
	public int getPinyinIndex(String pinyin) {
		if (pinyinIndexMap == null) {
			getPinyinTable();
		}
		Integer index = pinyinIndexMap.get(pinyin.toLowerCase());
		if (index != null) {
			return index;
		}
		return -1;
	}

	/**
	 * Calls the native side without a suggestion array to get two ints: result[0] is returned and
	 * result[1] goes to matched[0]. A negative native result gives -1.
	 */
	public int getCommonHeadSuggestionIndex(String pinyin, int tone, int[] matched) {
		int[] result = new int[2];
		if (getCommonHeadSuggestionByPinyinNative(pinyin, (short) tone, null, result) >= 0) {
			if (matched != null) {
				matched[0] = result[1];
			}
			return result[0];
		}
		return -1;
	}

	/**
	 * Returns every one of the limit slots when the native call reports a positive count.
	 */
	public ArrayList<CharSequence> getCommonHeadSuggestions(String pinyin, int tone, int limit) {
		String[] suggestions = new String[limit];
		if (getCommonHeadSuggestionByPinyinNative(pinyin, (short) tone, suggestions, null) > 0) {
			return new ArrayList<CharSequence>(Arrays.asList(suggestions));
		}
		return null;
	}

	/**
	 * Encode map: code character to its word character followed by its pinyin. Decode map: the
	 * reverse, filled only from lines that name the word.
	 */
	private static Map<String, String> cloudEncodeMap = null;
	private static Map<String, String> cloudDecodeMap = null;

	/**
	 * Each asset line is "hex,pinyin[,word]". "e001,zhong,中" maps U+E001 to "中zhong" and back. A
	 * two-field line maps the code to itself plus the pinyin, with no decode entry. A bad hex
	 * field ends reading for the remaining lines.
	 */
	public static void loadCloudEncodeData(Context context) {
		if (cloudEncodeMap == null) {
			cloudEncodeMap = new HashMap<String, String>();
		}
		if (cloudDecodeMap == null) {
			cloudDecodeMap = new HashMap<String, String>();
		}
		cloudEncodeMap.clear();
		cloudDecodeMap.clear();
		try {
			InputStream is = context.getAssets().open("cloudEncode"
					+ File.separator + "CloudEncodeData.txt");
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "utf-8"));
				String line = null;
				while ((line = reader.readLine()) != null) {
					String[] pairs = line.split(",");
					if (pairs.length >= 2) {
						String code2 = String.valueOf((char) Integer.parseInt(pairs[0], 16));
						String py = null;
						if (pairs.length > 2) {
							py = pairs[2];
						} else {
							py = code2;
						}
						cloudEncodeMap.put(code2, py + pairs[1]);
						if (pairs.length > 2) {
							cloudDecodeMap.put(py + pairs[1], code2);
						}
					}
				}
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Characters above 255 found in the map add their first char to the word and the rest to the
	 * pinyin, with an apostrophe before every one but the first position; other characters are
	 * copied to the word only. Two mapped codes can give word "中文" and pinyin "zhong'wen". Returns
	 * false only when the map was never loaded.
	 */
	public static boolean decodeCloudPinyin(CloudEncodeDataProp dataProp) {
		if (cloudEncodeMap == null) {
			return false;
		}
		String code = dataProp.code;
		String pinyin = "";
		String word = "";
		for (int i = 0; i < code.length(); i++) {
			String str = null;
			char ch = code.charAt(i);
			if (ch > 255) {
				str = cloudEncodeMap.get(String.valueOf(ch));
			}
			if (str != null && str.length() >= 2) {
				word += str.charAt(0);
				if (i > 0) {
					pinyin += "'";
				}
				pinyin += str.substring(1);
			} else {
				word += ch;
			}
		}
		dataProp.pinyin = pinyin;
		dataProp.word = word;
		return true;
	}

	/**
	 * Without a loaded map the word is used as the code. Otherwise the pinyin must split into
	 * exactly one reading per character, or false is returned. Each character + reading pair is
	 * looked up, and a miss keeps the character itself.
	 */
	public static boolean encodeCloudPinyin(CloudEncodeDataProp dataProp) {
		if (cloudDecodeMap == null) {
			dataProp.code = dataProp.word;
			return true;
		}
		String word = dataProp.word;
		String pinyin = dataProp.pinyin;
		int hanziCount = word.length();
		String pyArr[] = pinyin.split("'");
		if (pyArr.length != hanziCount) {
			return false;
		}
		String code = "";
		for (int i = 0; i < hanziCount; i++) {
			String key = word.charAt(i) + pyArr[i];
			String val = cloudDecodeMap.get(key);
			code += (val != null) ? val : word.charAt(i);
		}
		dataProp.code = code;
		return true;
	}

	/**
	 * Without isEnd: all cache mask bits are set. With isEnd: the same, and none of the name,
	 * update, sys, context or CEC masks match.
	 */
	public static boolean isNeedCorrectionFlag(int flag, boolean isEnd) {
		if (isEnd) {
			return !(!isNeedCorrectionFlag(flag, false) || isEudwNameFlag(flag)
					|| isUpdateFlag(flag) || isSysFlag(flag)
					|| isContextFlag(flag) || isCecFlag(flag));
		}
		return (flag & pinyinCandidateFlags.flagMaskCache) == pinyinCandidateFlags.flagMaskCache;
	}

	public static boolean isCacheFlag(int flag) {
		return ((flag & pinyinCandidateFlags.flagMaskCache) == pinyinCandidateFlags.flagMaskCache);
	}

	public static boolean isEudwNameFlag(int flag) {
		return ((flag & pinyinCandidateFlags.flagMaskEudwName) == pinyinCandidateFlags.flagMaskEudwName);
	}

	public static boolean isContextFlag(int flag) {
		return isContextFlag(flag, false);
	}

	/**
	 * With isEnd only bit 0 is tested; otherwise the context mask from the native side is.
	 */
	public static boolean isContextFlag(int flag, boolean isEnd) {
		boolean ret;
		if (isEnd) {
			ret = (flag & 1) == 1;
		} else {
			ret = (flag & pinyinCandidateFlags.flagMaskContext) == pinyinCandidateFlags.flagMaskContext;
		}

		return ret;
	}

	public static boolean isUpdateFlag(int flag) {
		return (flag & pinyinCandidateFlags.flagMaskUpdate) == pinyinCandidateFlags.flagMaskUpdate;
	}

	public static boolean isSysFlag(int flag) {
		return ((flag & pinyinCandidateFlags.flagMaskSys) == pinyinCandidateFlags.flagMaskSys);
	}

	public static boolean isZheGaiCiFlag(int ch) {
		int FLAG_BITS = pinyinCandidateFlags.flagMaskZheGaiCi;
		return ((ch & FLAG_BITS) == FLAG_BITS);
	}

	public static boolean isNGramFlagDefault(int flag) {
		return isNGramFlag(flag, false);
	}

	/**
	 * With isEnd only bit 4 (0x10) is tested; otherwise the n-gram mask from the native side is.
	 */
	public static boolean isNGramFlag(int flag, boolean isEnd) {
		boolean ret;
		if (isEnd) {
			ret = (flag & 0x10) == 16;
		} else {
			ret = (flag & pinyinCandidateFlags.flagMaskNGram) == pinyinCandidateFlags.flagMaskNGram;
		}

		return ret;
	}

	/**
	 * The absolute value makes negative flags test like positive ones, e.g. -0x4000 passes
	 * isEmoticonFlag.
	 */
	public static boolean isFlagSix(int flag) {
		return (Math.abs(flag) & 4) == 4;
	}

	public static boolean isEnglishFlag(int ch) {
		int FLAG_BITS = pinyinCandidateFlags.flagMaskEnglish;
		return ((ch & FLAG_BITS) == FLAG_BITS);
	}

	public static boolean isGifFlag(int flag) {
		return (Math.abs(flag) & 0x8000) == 32768;
	}

	public static boolean isEmoticonFlag(int flag) {
		return (Math.abs(flag) & 0x4000) == 16384;
	}

	public static boolean isSymbolFlag(int flag) {
		return (Math.abs(flag) & 0x2000) == 8192;
	}

	public static boolean isEmojiFlag(int flag) {
		return (Math.abs(flag) & 0x1000) == 4096;
	}

	private static boolean gifAssociationEnabled = false;
	private static boolean emoticonEnabled = false;
	private static boolean symbolAssociationEnabled = false;
	private static boolean emojiEnabled = false;

	/**
	 * Only the symbol setting follows its argument. GIF, emoticon and emoji flags are set to
	 * false, and native emoji association is switched on with every call.
	 */
	public static void initEngineFlags(boolean gifAssociation,
			boolean emojiAssociation,
			boolean symbolAssociation,
			boolean emoticonAssociation) {

		gifAssociationEnabled = false;
		emoticonEnabled = false;
		symbolAssociationEnabled = symbolAssociation;
		emojiEnabled = false;
		setNeedEmojiAssociationNative(true);
		setNeedEmoticonAssociationNative(false);
		setNeedSymbolAssociationNative(symbolAssociation);

	}

	private static int candidateTextSize;
	private static int candidateSpacing;

	/**
	 * The geek candidate style the service applies when it changes: the candidates' text size and
	 * the spacing between them, kept for the candidate widths the pixel queries are given. The two
	 * flags are off in every call and not kept.
	 */
	public static void configureCandidates(boolean first, boolean second, int textSize, int spacing) {
		candidateTextSize = textSize;
		candidateSpacing = spacing;
	}

	private static boolean sysFlagDisabled = false;

	private static boolean contactsOnly = false;

	/**
	 * Hands the flags to the native side and keeps two bits here: 0x10 sets sysFlagDisabled and 8
	 * sets contactsOnly. For example, 0x18 sets both.
	 */
	public static void setPinyinFuzzyFlags(int flag) {
		setPinyinFuzzyFlagNative(flag);
		sysFlagDisabled = (flag & 0x10) != 0;
		contactsOnly = (flag & 8) != 0;
	}

	public static void clearAppContextMap() {
		clearAppContextIDMapNative();
	}

	public static void clearAppContextMapSingle(int id) {
		clearAppContextIDMapSingleNative(id);
	}

	public static boolean appendAppContextMap(int id, String mapStr) {
		return appendAppContextIDMapNative(id, mapStr);
	}

	public static void setAppContextId(int id) {
		setAppContextIDNative(id);
	}

	public static boolean loadLocationContext(String filePath) {
		return loadLocCxtNative(filePath);
	}

	public static void releaseLocationContext() {
		releaseLocCxtNative();
	}

	/**
	 * The cache path is taken as relative to the app's files directory.
	 */
	public static boolean saveAssociationCache(String cachePath) {
		return saveAssoCacheUserDataNative(AppEnv.getContext().getFilesDir().toString()
				+ File.separator + cachePath);
	}

	public static void loadAssociationCache(String cachePath) {
		loadAssoCacheUserDataNative(AppEnv.getContext().getFilesDir().toString()
				+ File.separator + cachePath);
	}

	public static boolean updateChineseAssociationCache(String word,
			String lang) {
		return chineseUpdateAssociationCacheNative(word, lang);
	}

	public static int getProcessorsNum() {
		return getProcessorsNumNative();
	}

	public boolean isPinyinOnlyMode() {
		return searchMode == MODE_TWO;
	}

	public boolean isMode5() {
		return searchMode == MODE_FIVE;
	}

	/**
	 * The first matching test wins, in the order CEC, n-gram, cache, update, name, sys, bit 2. A
	 * flag with both CEC and cache bits gives "8"; none gives "0".
	 */
	public static String getFlagCode(int flag) {
		if (isCecFlag(flag)) {
			return "8";
		}
		if (isNGramFlagDefault(flag)) {
			return "2";
		}
		if (isCacheFlag(flag)) {
			return "3";
		}
		if (isUpdateFlag(flag)) {
			return "5";
		}
		if (isEudwNameFlag(flag)) {
			return "4";
		}
		if (isSysFlag(flag)) {
			return "1";
		}
		if (isFlagSix(flag)) {
			return "6";
		}
		return "0";
	}

	/**
	 * The tests below read fixed low bits rather than the native masks: bit 0, bit 1, bit 2, bit
	 * 3, and 0x10000 for CEC.
	 */
	public static boolean isFlagFourAlias(int flag) {
		return (flag & 4) == 4;
	}

	public static boolean isFlagCache3(int flag) {
		return (flag & 4) == 4;
	}

	public static boolean isFlagThree(int flag) {
		return (flag & 1) == 1;
	}

	public static boolean isCompositeFlag(int flag) {
		return (flag & 8) == 8;
	}

	public static boolean isStrokeFlag(int flag) {
		return (flag & 2) == 2;
	}

	public static boolean isCecFlag(int flag) {
		return ((flag & 0x10000) == 65536);
	}

	public static boolean isFlagSix2(int flag) {
		return (flag & 2) == 2;
	}

	// ---- the names that the keyboard's callers use for the members above ----

	/**
	 * Input longer than this is more than the native matchers take per query (their match info
	 * holds 64 entries a candidate).
	 */
	private static final int MAX_INPUT_LENGTH = 64;

	/** The candidates of the current input, for reading index idx (0xffff: none picked). */
	public ArrayList<CharSequence> getCandidates(int idx, int additionalMatchLimit, int limit) {
		return queryCandidatesAtIndex(idx, additionalMatchLimit, limit);
	}

	public ArrayList<CharSequence> buildCandidates(int idx, int additionalMatchLimit, int limit) {
		return queryCandidatesAtIndex(idx, additionalMatchLimit, limit);
	}

	/** The next page of the current page, from matchedCount on. */
	public ArrayList<CharSequence> loadMoreCandidates(int idx, int matchedCount, int limit) {
		// matchedCount is used as the offset at which the requested page starts.
		return queryCandidatesAtIndex(idx, matchedCount, limit);
	}

	/** The next page of the last query. */
	public ArrayList<CharSequence> getCandidates() {
		return fetchMoreCandidates();
	}

	public ArrayList<CharSequence> getCandidateWords() {
		return fetchMoreCandidates();
	}

	public ArrayList<Integer> getCandidateTypes() {
		return getCustomWordFlags();
	}

	public ArrayList<String> getPinyinSlices() {
		return getCandidatePinyinSlices();
	}

	public String getSplitPinyin() {
		return getPinyinComposition();
	}

	/** The ZheGaiCi words of the last page. */
	public int getCustomWordCount() {
		return getZheGaiCiWordCount();
	}

	public int getModeId() {
		return getSearchMode();
	}

	public int getCurrentModeId() {
		return getSearchMode();
	}

	public void ensureDigitMatchFlag(boolean specialMode) {
		updatePinyinDigitMatch(specialMode);
	}

	/** No pinyin reading of the digits was picked. */
	public boolean isAbbreviationOnly() {
		return isPinyinInputEmpty();
	}

	public boolean isPinyinEnabled() {
		return isChineseLanguage();
	}

	public boolean isReady() {
		return hasLanguage();
	}

	public static boolean isSingleWordMode() {
		return isDanziMode();
	}

	public ArrayList<CharSequence> getPinyinCandidates(String pinyin, int toneIndex,
			int[] automatchedSuggestion) {
		return getToneInfoByPinyin(pinyin, toneIndex, automatchedSuggestion);
	}

	public ArrayList<CharSequence> getPinyinSubCandidates(String pinyin, int wordCount,
			int tone, int limit, int[] counts) {
		return getToneSuggestions(pinyin, wordCount, tone, limit, counts);
	}

	/** A negative index drops every typed key's correction data. */
	public void resetInput(int idx) {
		removeWordAt(idx);
	}

	public boolean isInputOverflow() {
		// True from 64 characters of current input on; false before any query.
		return currentInput != null && currentInput.length() >= MAX_INPUT_LENGTH;
	}

	public void loadContactsIfNeeded() {
		initContactsData();
	}

	public ArrayList<Integer> getInputModes() {
		return getCrcFlags();
	}

	public ArrayList<Integer> getRegionIndices() {
		return getCrcSeparatorPositions();
	}

	/**
	 * A null code is false; otherwise bit 1 is tested.
	 */
	public static boolean isRegionMode(Integer code) {
		return code != null && isFlagSix2(code);
	}

	// candidate flag tests under the callers' names

	public static boolean isNGramFlag(int flag) {
		return isNGramFlagDefault(flag);
	}

	public static boolean isUserWord(int flag, boolean isEnd) {
		return isNeedCorrectionFlag(flag, isEnd);
	}

	public static boolean isTrackedWordFlag(int flag, boolean isEnd) {
		return isContextFlag(flag, isEnd);
	}

	public static boolean isAbbrFlag(int flag, boolean isEnd) {
		return isNGramFlag(flag, isEnd);
	}

	public static boolean isAssociationFlag(int flag) {
		return isContextFlag(flag);
	}

	public static boolean isBaseFlag(int flag) {
		return isUpdateFlag(flag);
	}

	public static boolean isContactWord(int flag) {
		return isEudwNameFlag(flag);
	}

	public static boolean isCollectableWord(int flag) {
		return isCacheFlag(flag);
	}

	public static boolean isCloudWord(int flag) {
		return isCecFlag(flag);
	}

	public static boolean isRecommendFlag(int flag) {
		return isSysFlag(flag);
	}

	public static boolean isRecommendSpreadFlag(int flag) {
		return isZheGaiCiFlag(flag);
	}

	public static boolean isDanziFlag(int flag) {
		return isFlagThree(flag);
	}

	public static boolean isDigitFlag(int flag) {
		return isStrokeFlag(flag);
	}

	public static boolean isPinyinFlag(int flag) {
		return isFlagCache3(flag);
	}

	public static boolean isInitialsFlag(int flag) {
		return isCompositeFlag(flag);
	}

	public static boolean isExpandFlag(int flag) {
		return isFlagSix(flag);
	}

	public static boolean isHintFlag(int flag) {
		return isFlagFourAlias(flag);
	}

	/**
	 * Filled by setupSession; until then the flag tests compare against a new object's values.
	 */
	public static PinyinCandidateFlags pinyinCandidateFlags = new PinyinCandidateFlags();

	static {
		// A failure to load the library is swallowed, so any later native call throws
		// UnsatisfiedLinkError.
		try {
			System.loadLibrary("csk2adapter");
		} catch (Throwable e) {
		}
	}

	/**
	 * Static synchronized natives lock the Engine class, and instance ones lock the instance, so a
	 * static and an instance native call can run at the same time.
	 */
	public static synchronized native boolean appendAppContextIDMapNative(int appID, String package_);

	public static synchronized native boolean chineseUpdateAssociationCacheNative(
			String word, String alcProduct);

	public static synchronized native void clearAppContextIDMapNative();

	public static synchronized native void clearAppContextIDMapSingleNative(int appID);

	public static synchronized native int getAssociationSuggestionMaxCountNative();

	public static synchronized native int getCurrentLDBIdNative();

	public static synchronized native boolean getDigit2PinyinNative(String digitStr,
			StringBuffer pyCodes, int[] match_length);

	public static synchronized native String getEngineLibVersion();

	public static synchronized native void getLogArray(String[] logs);

	public static synchronized native int getMaxCrcResultCountNative();

	public static synchronized native void getPinyinCandidateFlagsMaskNative(
			PinyinCandidateFlags flags);

	public static synchronized native int getPinyinMatchedSuggestionCountOnceNative();

	public static synchronized native boolean getPinyinOfStringNative(String chStr,
			StringBuffer strPinyin, char cSeperator);

	public static synchronized native int getProcessorsNumNative();

	public static synchronized native boolean hanziPinyin2CodeNative(String hanzi,
			String[] pyCodes, StringBuffer hanziPy);

	public static synchronized native String indicQueryMultitapNative(int char0, char previous, char current);

	public static synchronized native boolean isEnableGifAssociationNative();

	public static synchronized native boolean isNeedAutoCorrectionNative();

	public static synchronized native boolean isNeedEmojiAssociationNative();

	public static synchronized native boolean isNeedEmoticonAssociationNative();

	public static synchronized native boolean isNeedSymbolAssociationNative();

	public static synchronized native boolean isNeedTransSc2TcNative();

	public static synchronized native boolean isStrokeModeNative();

	public static synchronized native boolean isUrlModeNative();

	public static synchronized native void loadAssoCacheUserDataNative(String path);

	public static synchronized native boolean loadLocCxtNative(String path);

	public static synchronized native void pinyinClearHistoryForCorrectionNative();

	/**
	 * Unlike the others, this native is not synchronized.
	 */
	public static native String readUpdateWordsNative(String productId);

	public static synchronized native void releaseLocCxtNative();

	public static synchronized native boolean reloadBdbModelNative(String bdbModelFilename);

	public static synchronized native boolean reloadNgramModelNative(String gram1, String gram2,
			String gram3, String usrGram);

	public static synchronized native boolean saveAssoCacheUserDataNative(String filePath);

	public static synchronized native void setAppContextIDNative(int appID);

	public static synchronized native void setChoosePinyinModeNative(boolean choosePy);

	public static synchronized native boolean setDictAndLdbDataPathNative(String dictpath);

	public static synchronized native void setEnableCacheCandLogsNative(boolean outputEnabled);

	public static synchronized native void setEnableGifAssociationNative(boolean enable);

	public static synchronized native void setEnableOutputLogsNative(boolean outputEnabled);

	public static synchronized native boolean setInputMethodNative(int id);

	public static synchronized native void setNeedAutoCorrectionNative(boolean need);

	public static synchronized native void setNeedEmojiAssociationNative(boolean need);

	public static synchronized native void setNeedEmoticonAssociationNative(boolean need);

	public static synchronized native void setNeedSymbolAssociationNative(boolean need);

	public static synchronized native void setNeedTransSc2TcNative(boolean value);

	public static synchronized native void setPinyinFuzzyFlagNative(int flag);

	public static synchronized native void setStrokeModeNative(boolean usrStrokeMode);

	public static synchronized native void setUrlModeNative(boolean urlMode);

	public static synchronized native void switchPinyinDigitMatchFlagNative(int mode);

	public static synchronized native void switchPinyinMatchDanziModeNative(int danzi);

	public static synchronized native void transSc2TcNative(String[] scCodes,
			String[] input);

	public static synchronized native boolean wordCode2PinyinNative(String word,
			StringBuffer pinyin, char seperator);

	public static synchronized native boolean wordCode2RealHanziNative(String word,
			StringBuffer realHanzi);

	/**
	 * Instance natives write their results into the arrays, buffers and MatchResult passed in;
	 * callers size those arrays first.
	 */
	public synchronized native boolean UrlMatchNative(String inputText,
			String relateWord, short mode, short offset, MatchResult result,
			String[] suggestions, int[] flags);

	public synchronized native boolean appendCellDictNative(String alcProduct, String fn);

	public synchronized native boolean chineseQueryAssociationNative(char lastHanzi,
			MatchResult pMatchResult, String[] matchedCandidates, String[] pyMatchedResult,
			short maxReq, int[] customCandiceFlags);

	public synchronized native boolean chineseQueryAssociationNative(String strPrefixWords,
			String alcProductId, String strHanziInput, MatchResult matchResult,
			String[] matchedCandidates, String[] strPresults,
			short nMaxReq, int[] customCandidateFlags);

	public synchronized native boolean clearContactDataNative();

	public synchronized native boolean clearUserDataNative(boolean clear);

	public synchronized native boolean findCacheNative(int langCode, String word, short length);

	public synchronized native int getCommonHeadSuggestionByPinyinNative(String strPinyin,
			short tone, String[] suggestions, int[] automatchedSuggestion);

	public synchronized native byte[] getContactDataNative();

	public synchronized native int getPinyinTableNative(String[] pinyinTable);

	public synchronized native int getPinyinTotalCountNative();

	public synchronized native boolean getSuggestionsByPinyinToneNative(
			String pinyinWithoutTone, short wordCount, short matchTone,
			String[] suggestions, short limit, int[] followTone,
			boolean urlMode);

	public synchronized native boolean getToneInfoByPinyinNative(String pinyin,
			short toneIndex, String[] suggestions, int[] automatchedSuggestion,
			boolean urlMode);

	public synchronized native String[] initNative(String apkPath);

	public synchronized native boolean latinMatchNative(String inputText,
			String prefixText, short mode, short offset, MatchResult result,
			String[] strSuggestion, int[] flags);

	public synchronized native boolean latinPredictNative(String word,
			String languageCode, short mode, String[] suggestions,
			short limit);

	public synchronized native boolean latinQueryAssociationNative(String inputText,
			short mode, short offset, MatchResult result, String[] suggestions);

	public synchronized native void loadUserDataNative(String path);

	public synchronized native boolean matchPinyinDigitNative(String strPrefixWords,
			String strPinyinInput, short reqMatchIndex,
			String[] selectedPinyin, MatchResult pMatchResult, StringBuffer matchResult,
			String[] matchResults, String[] pyCodes, int[][] codes, int[] length, int[] flags,
			String[] pyListPtr, String[] pinyinSlices, boolean sortFlag, short limit);

	public synchronized native boolean matchPinyinNative(String strPrefixWords,
			String strPinyinInput, short reqMatchIndex, MatchResult pMatchResult,
			StringBuffer strMatchResult, String[] strMatchResults, String[] strPresults,
			int[][] codes, int[] chLength, int[] flags, boolean sortFlag,
			short limit, int[][] matchInfo, char[][][] cecTable);

	public synchronized native boolean matchStrokeNative(String strokeInput, short reqMatchIndex,
			MatchResult pMatchResult, String[] matchedCandidates, int[] matchedLength);

	public synchronized native boolean matchZhuyinNative(String zhuyinInput, short reqMatchIndex,
			MatchResult pMatchResult, String[] matchedCandidates, int[] matchedLength);

	public synchronized native boolean removeCacheNative(int langCode, String word,
			short length);

	public synchronized native boolean removeCellDictNative(String alcProduct);

	public synchronized native boolean saveUserDataNative(String path);

	public synchronized native void setContactDataNative(byte[] data);

	public synchronized native void setUpdateWordsNative(byte[] data);

	public synchronized native boolean updateCacheNative(int langCode, String word,
			short length);

	public synchronized native boolean updateContactEduwNative(int langCode, String word,
			short length);
}
