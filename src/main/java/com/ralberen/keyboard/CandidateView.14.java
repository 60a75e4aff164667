package com.ralberen.keyboard;

import android.text.TextUtils;
import android.view.View;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.latinime.PinyinMatchResult;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.utils.text.StringUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CandidateView extends View {

    public static boolean debugMode = false;
    private Engine engine;
    private MiYuIMEService imeService;

    private boolean autoCompleteFirst;
    private boolean leadingCandidatesChanged;
    private int contentWidth;
    private int candidatePage = 0;
    private int lastSelection = 0;
    private int blockSize;
    private List<CharSequence> candidates;
    private ArrayList<Integer> mCandidateTypes = null;
    private ArrayList<Integer> candidateIndices = null;
    private ArrayList<String> pinyinSlices = null;
    private int displayMode;
    private int blankCount = 0;
    private int lastHeight = 0;
    private boolean cloudPinned = false;
    private List<SuggestionWordProperty> normalQueue = null;
    private List<SuggestionWordProperty> lastProperties = null;
    private int fixedRegionLines = 0;
    private int cloudVisibleCount = 0;

    static class CandidateSnapshot {
        int count;
        int startIndex;
        int rowCount;
        int bottom;
        List<CharSequence> texts;
        int[] offsets;
        int[] lengths;
        int[] widths;
        int[] endOffsets;
        int[] flags;
        int[] flags2;
        String key;
    }

    public interface CandidateSelectedListener {
        void onCandidateSelected(int index, String word);
    }

    private void validateWordFlags(final CandidatePage page) {
        try {
            final List<CharSequence> cands = (page == null) ? this.candidates : page.wordList;
            final ArrayList<Integer> flags = (page == null) ? this.mCandidateTypes : page.positions;

            if (flags == null || cands.size() <= 1) return;
            if (!Engine.isNGramFlag(flags.get(0))) return;

            boolean allow = (GeekMiYuAct.geekFlags.isOptionA()
                    || GeekMiYuAct.geekFlags.isOptionB()
                    || GeekMiYuAct.geekFlags.isOptionC()
                    || GeekMiYuAct.geekFlags.isOptionD());

            int firstNonMulti = -1;
            for (int i = 0; i < cands.size(); i++) {
                if (i >= flags.size()) return;
                int flag = flags.get(i);
                if (firstNonMulti >= 0) {
                    if (allow && (Engine.isAssociationFlag(flag)
                            || Engine.isSymbolFlag(flag)
                            || Engine.isPinyinFlag(flag)
                            || Engine.isEnglishFlag(flag))) continue;
                    return;
                }
                if (!Engine.isNGramFlag(flag)) firstNonMulti = i;
            }
        } catch (Exception e) {
            BugTagsManager.getInstance().sendException(e);
        }
    }

    /**
     * Removes leading NGram-flagged entries from all parallel lists. For a page, the same number
     * of entries is also removed from the main list and selectedPos advances. lastSelection adds
     * up the total removed, so two leading NGram words raise it by 2.
     */
    private void dropLeadingPrefixes(final CandidatePage page) {
        final List<CharSequence> cands = (page == null) ? this.candidates : page.wordList;
        final ArrayList<Integer> flags = (page == null) ? this.mCandidateTypes : page.positions;
        final ArrayList<Integer> idxList = (page == null) ? this.candidateIndices : page.breakPositions;
        final ArrayList<String> slices = (page == null) ? this.pinyinSlices : this.pinyinSlices;

        if (flags == null) return;

        while (cands.size() > 0 && Engine.isNGramFlag(flags.get(0))) {
            cands.remove(0);
            if (page != null) {
                this.candidates.remove(0);
                page.selectedPos++;
            }
            this.lastSelection++;
            if (idxList != null) idxList.remove(0);
            if (slices != null) slices.remove(0);
            if (flags != null) flags.remove(0);
        }

        // This method only ever increases lastSelection, so after any removal this flag stays
        // true.
        this.leadingCandidatesChanged = (this.lastSelection > 0);
    }

    private int fixedPrefixCount = 0;

    private void fillCandidates(final CandidatePage page, final int startIdx, final int cnt) {
        fillCandidatesRange(page, startIdx, cnt, false);
    }

    private void fillCandidatesRange(final CandidatePage page,
                                     final int startIdx,
                                     final int cnt,
                                     final boolean maintainOnly) {
        final List<CharSequence> cands = (page == null) ? this.candidates : page.wordList;
        final ArrayList<Integer> flags = (page == null) ? this.mCandidateTypes : page.positions;
        final ArrayList<Integer> idxList = (page == null) ? this.candidateIndices : page.breakPositions;
        final ArrayList<String> slices = (page == null) ? this.pinyinSlices : this.pinyinSlices;
        final int relocateAnchorIdx = (page == null) ? this.fixedPrefixCount : page.groupIndex;

        if (normalQueue == null) {
            normalQueue = new ArrayList<SuggestionWordProperty>();
            lastProperties = new ArrayList<SuggestionWordProperty>();
        }

        if (cands == null) return;
        // Every parallel list must cover startIdx + cnt entries; otherwise nothing is read or
        // rewritten.
        if (cands.size() < startIdx + cnt) return;
        if (idxList == null || idxList.size() < startIdx + cnt) return;
        if (flags == null || flags.size() < startIdx + cnt) return;
        if (slices != null && slices.size() < startIdx + cnt) return;
        // Lists with fewer than three entries beyond the anchor index are left as they are.
        if (cands.size() - relocateAnchorIdx < 3) return;
        // maintainOnly rearranges the existing queues without reading the range again.
        if (!maintainOnly) {
            for (int i = startIdx; i < (startIdx + cnt); i++) {
                int matchLength = 0;
                int wordFlag = 0;
                SuggestionWordProperty suggestionWordProperty = new SuggestionWordProperty();
                suggestionWordProperty.word = cands.get(i) == null ? "" : cands.get(i).toString();
                // If a list read fails, the property keeps a zero match length or flag and is
                // still queued.
                try {
                    if (i < idxList.size()) {
                        Integer length = idxList.get(i);
                        matchLength = length == null ? 0 : length;
                        suggestionWordProperty.matchLength = matchLength;
                    }
                    Integer flag = flags.get(i);
                    wordFlag = flag == null ? 0 : flag;
                    suggestionWordProperty.wordFlag = wordFlag;
                } catch (Exception e) {

                }
                if (slices != null) {
                    suggestionWordProperty.candidatePinyinSlices =  slices.get(i);
                }


                // Words carrying the ZheGaiCi flag are held back for the cloud slots, and all
                // others join the normal queue in order.
                if ((0 != wordFlag) && Engine.isZheGaiCiFlag(wordFlag)) {
                    this.lastProperties.add(suggestionWordProperty);
                } else {
                    this.normalQueue.add(suggestionWordProperty);
                }

            }

        }

        if (lastProperties.size() > 0) {

            // The layout is pinned early when all cloud words are already placed and the normal
            // queue can cover every outstanding blank.
            if (lastHeight == lastProperties.size() && blankCount <= normalQueue.size()) {
                cloudPinned = true;
            }

            int anchorK = 0;
            int anchorB = 0;
            int blanks = 0;

            // 为 true 时不再对调前两个位置
            boolean cloudLocked = false;

            boolean allow = (GeekMiYuAct.geekFlags.isOptionA() || GeekMiYuAct.geekFlags.isOptionB()
                    || GeekMiYuAct.geekFlags.isOptionD() || GeekMiYuAct.geekFlags.isOptionC());
            for (int pos = startIdx; pos < (startIdx + cnt); pos++) {
                SuggestionWordProperty getProperties = null;
                boolean isCloudContextWord = false;
                boolean isCloudPos = false;
                if (!cloudPinned) {

                    if (page == null) {
                        // In the main list the cloud slots are position 0 and every position after
                        // 1 that leaves a remainder of 1 modulo 3. So positions 0, 4, 7, 10 and so
                        // on take words from lastProperties.
                        isCloudPos = (0 == pos) || (pos > 1 && (pos % 3 == 1));

                        // If the second queued normal word is an association, symbol, pinyin or
                        // English word, position 0 stays a normal slot and the swap is disabled,
                        // so that word is not displaced by a cloud word.
                        if (pos == 0 && isCloudPos) {
                            do {
                                if (normalQueue.size() > 1) {
                                    SuggestionWordProperty sp = normalQueue.get(1);
                                    if (allow) {
                                        if (Engine.isAssociationFlag(sp.wordFlag)
                                                || Engine.isSymbolFlag(sp.wordFlag)
                                                || Engine.isPinyinFlag(sp.wordFlag)
                                                || Engine.isEnglishFlag(sp.wordFlag)) {
                                            isCloudPos = false;
                                            cloudLocked = true;
                                            break;
                                        }
                                    }
                                }
                            } while (false);
                        }
                    } else {
                        int localSize = (blockSize <= 0) ? 5 : blockSize;
                        // For a page, the last slot of each block is the cloud slot. With
                        // blockSize 5, or a blockSize of zero or less, that gives positions 4, 9,
                        // 14.
                        isCloudPos = (pos % localSize == (localSize - 1));
                    }
                    if (allow) {
                        // anchorB is 1 when the previous position took a cloud word. A cloud word
                        // of the association, symbol, pinyin or English kind may then take this
                        // normal position as well, keeping such words side by side.
                        if (!isCloudPos && anchorB > 0 && (page != null || pos != 1)) {
                            if(lastHeight < lastProperties.size()) {
                                SuggestionWordProperty sp = lastProperties.get(lastHeight);
                                if (Engine.isAssociationFlag(sp.wordFlag)
                                        || Engine.isSymbolFlag(sp.wordFlag)
                                        || Engine.isPinyinFlag(sp.wordFlag)
                                        || Engine.isEnglishFlag(sp.wordFlag)) {
                                    getProperties = sp;
                                    isCloudContextWord = true;
                                    isCloudPos = true;

                                }
                            }
                        } else if (page == null && isCloudPos && anchorB == 0 && anchorK < normalQueue.size()) {
                            SuggestionWordProperty sp = normalQueue.get(anchorK);
                            if (Engine.isAssociationFlag(sp.wordFlag)
                                    || Engine.isSymbolFlag(sp.wordFlag)
                                    || Engine.isPinyinFlag(sp.wordFlag)
                                    || Engine.isEnglishFlag(sp.wordFlag)) {
                                getProperties = sp;
                                isCloudContextWord = false;
                                isCloudPos = false;
                            }
                        }
                        // Main-list position 1 never updates anchorB, because its word is swapped
                        // into index 0.
                        if (page != null || pos != 1) {
                            anchorB = isCloudPos ? 1 : 0;
                        }
                    }
                }
                if (isCloudPos && !isCloudContextWord && lastHeight < lastProperties.size()) {
                    if (lastHeight < lastProperties.size()) {
                        getProperties = lastProperties.get(lastHeight);
                        isCloudContextWord = true;
                    }
                }

                if (getProperties == null) {
                    if (anchorK < normalQueue.size()) {
                        getProperties = normalQueue.get(anchorK);
                        isCloudContextWord = false;
                    } else if (maintainOnly) {
                        if (lastHeight < lastProperties.size()) {
                            getProperties = lastProperties.get(lastHeight);
                            isCloudContextWord = true;
                        }
                    }
                }
                // 前两个位置对调
                int getPosition = pos;
                // While cloudLocked is false, the first two main-list positions are swapped. The
                // word chosen for position 0 is written to index 1 and the one for position 1 to
                // index 0, and the lock then stops any further swap.
                if (null == page && !cloudLocked) {
                    if (pos == 0) {
                        getPosition = 1;
                    } else {
                        if (pos == 1) {
                            getPosition = 0;
                            cloudLocked = true;
                        }
                    }
                }
                if (null != getProperties) {
                    // While blankCount is positive, normal picks become "__" placeholders and skip
                    // the counters, so the word stays queued for fillBlankSlots. Only genuine
                    // cloud words are placed in this case.
                    if (blankCount > 0 && ((!isCloudPos)
                            || (isCloudPos && !isCloudContextWord))) {
                        cands.set(getPosition, "__");
                        blanks++;
                        continue;
                    }
                    cands.set(getPosition, getProperties.word);
                    idxList.set(getPosition, getProperties.matchLength);
                    flags.set(getPosition, getProperties.wordFlag);
                    if (slices != null) {
                        slices.set(getPosition, getProperties.candidatePinyinSlices);
                    }
                    if (isCloudContextWord) {
                        lastHeight++;
                    } else {
                        anchorK++;
                    }
                } else {
                    cands.set(getPosition, "__");
                    blanks++;
                }
            }


            // 将需要删除的词条进行删除
            for (int i = 0; i < anchorK; i++) {
                normalQueue.remove(0);
            }

            // 云词全部被装填且本次没有空位时锁定
            if (lastHeight == lastProperties.size() && blankCount == 0 && blanks == 0) {
                cloudPinned = true;
            }
            int remainCnt = normalQueue.size();
            // 剩余的普通词追加到末尾
            if (cloudPinned && remainCnt > 0 && blankCount <= 0) {
                for (int i = 0; i < remainCnt; i++) {
                    SuggestionWordProperty sp = normalQueue.get(i);
                    cands.add(sp.word);
                    idxList.add(sp.matchLength);
                    flags.add(sp.wordFlag);
                    if (slices != null) {
                        slices.add(sp.candidatePinyinSlices);
                    }
                }
                normalQueue.clear();
                extraOffset = 0;
                ensureGroupCapacity(page);
            }

        }
    }
    private int extraOffset = 0;

    /**
     * Replaces "__" placeholders, in list order, with up to missCnt queued normal words and
     * returns how many were filled. When the queue is short, more words are pulled from the
     * engine, then padding comes from the next unplaced cloud words and finally from empty words.
     */
    private int fillBlankSlots(final CandidatePage page, final int missCnt) {
        final List<CharSequence> cands = (page == null) ? this.candidates : page.wordList;
        final ArrayList<Integer> flags = (page == null) ? this.mCandidateTypes : page.positions;
        final ArrayList<Integer> idxList = (page == null) ? this.candidateIndices : page.breakPositions;
        final ArrayList<String> slices = (page == null) ? this.pinyinSlices : this.pinyinSlices;

        int need = missCnt - normalQueue.size();
        if (need > 0) {
            List<SuggestionWordProperty> suggestionWordPropertyList = pullSuggestions(need);
            if ((suggestionWordPropertyList != null && suggestionWordPropertyList.size() > 0)) {
                normalQueue.addAll(suggestionWordPropertyList);
            }
            if (normalQueue.size() < missCnt) {
                int take = missCnt - normalQueue.size();
                int usedFromCloud = 0;
                for (int j = 0; j < take; j++) {
                    SuggestionWordProperty suggestionWordProperty = new SuggestionWordProperty();
                    // Cloud words used as padding advance lastHeight so they are not placed twice.
                    if (lastHeight+j < lastProperties.size()) {
                        usedFromCloud++;
                        suggestionWordProperty = lastProperties.get(lastHeight + j);
                    } else {
                        suggestionWordProperty.word = "";
                        suggestionWordProperty.matchLength = 0;
                        suggestionWordProperty.wordFlag = 0;
                        suggestionWordProperty.candidatePinyinSlices = "";
                    }
                    normalQueue.add(suggestionWordProperty);
                }
                lastHeight += usedFromCloud;
            }
        }
        int banana = 0;
        for (int pint = 0; pint < cands.size(); pint++) {
            if (cands.get(pint).equals("__")) {
                if (banana >= normalQueue.size() || banana >= missCnt) break;
                SuggestionWordProperty sp = normalQueue.get(banana);
                cands.set(pint, sp.word);
                idxList.set(pint, sp.matchLength);
                flags.set(pint, sp.wordFlag);
                if (slices != null) slices.set(pint, sp.candidatePinyinSlices);
                banana++;
            }
        }
        for (int i = 0; i < banana; i++) {
            normalQueue.remove(0);
        }
        return banana;
    }

    /**
     * Keeps requesting engine results until size normal words are collected, the engine returns
     * nothing, or a call throws. ZheGaiCi words go to lastProperties and do not count toward size.
     * A word is kept only when the engine supplies a flag for its index.
     */
    public List<SuggestionWordProperty> pullSuggestions(int size) {
        List<SuggestionWordProperty> list = new ArrayList<>();
        int count = 0;
        while (count < size) {
            try {
                ArrayList<CharSequence> extra = engine.getCandidateWords();
                int extraSize = (extra != null) ? extra.size() : 0;
                if (extraSize > 0) {
                    // extraOffset counts every word fetched, including those diverted to
                    // lastProperties.
                    extraOffset += extraSize;
                    for (int i = 0; i < extraSize; i++) {
                        SuggestionWordProperty sp = new SuggestionWordProperty();
                        if (!StringUtils.isListEmpty(extra)) {
                            if ((i < extra.size()) && !TextUtils.isEmpty(extra.get(i))) sp.word = extra.get(i).toString();
                        }
                        if (!StringUtils.isListEmpty(engine.getMatchLengths())) {
                            if ((i < engine.getMatchLengths().size()))
                                sp.matchLength = engine.getMatchLengths().get(i);
                        }
                        if (!StringUtils.isListEmpty(engine.getCandidatePinyinSlices())) {
                            if ((i < engine.getCandidatePinyinSlices().size()))
                                sp.candidatePinyinSlices = engine.getCandidatePinyinSlices().get(i);
                        }
                        if (!StringUtils.isListEmpty(engine.getCustomWordFlags())) {
                            if ((i < engine.getCustomWordFlags().size())) {
                                sp.wordFlag = engine.getCustomWordFlags().get(i);
                                if ((0 != sp.wordFlag) && Engine.isZheGaiCiFlag(sp.wordFlag)) {
                                    this.lastProperties.add(sp);
                                } else {
                                    count++;
                                    list.add(sp);
                                }
                            }
                        }
                    }
                    continue;
                }
            } catch (Exception e) {
            }
            break;
        }
        return list;
    }

    public List<CharSequence> getSuggestions() {
        if (imeService.isEnglishAllowed(true) && imeService.getComposingText().length() > 1 && autoCompleteFirst) {
            List<CharSequence> suggs = candidates;
            final CharSequence last = suggs.get(suggs.size() - 1);
            if (last.equals("\ue00c"))
                return suggs.subList(0, suggs.size() - 1);
        }
        return candidates;
    }

    public ArrayList<Integer> getSuggestionsMatchLengthList() {
        return candidateIndices;
    }

    public ArrayList<Integer> getSuggestionsWordFlagList() {
        return mCandidateTypes;
    }


    /**
     * displayMode 0 and a negative width both yield 65535; otherwise the width itself is returned.
     */
    public int getPinyinSpellMatchedIndex() {
        if (this.displayMode == 0) {
            return 65535;
        }
        if (contentWidth < 0) {
            return 65535;
        } else {
            return contentWidth;
        }
    }

    public int getMultitapSymbolCandidateVisibleCount() { return cloudVisibleCount; }

    public void setFixedCandidateRegionLines(int lines) {
        this.fixedRegionLines = lines;
    }

    private int expandedWidth = 0;

    public void setHalfScreenOriginalWidth(int expanded, int unused) {
        this.expandedWidth = expanded;
    }

    public int getCandidateOriginalRegionWidthForHalfScreen() {
        return expandedWidth;
    }

    private int insertPosition = -1;

    public void insertCandidates(CandidatePage page, List<CharSequence> candidates, int index) {
        // The insert position is taken from candidatePage on the first call and reused on later
        // calls.
        if (insertPosition < 0) {
            insertPosition = candidatePage;
        }
        int sz = page.wordList.size();
        // Clamping to the last index means inserted words land before the current final entry.
        int ip = Math.min(insertPosition, sz - 1);
        if (!candidates.isEmpty()) {
            // groupIndex records how many words were inserted, and fillCandidatesRange uses it as
            // the anchor for pages.
            page.groupIndex = candidates.size();
            page.wordList.addAll(ip, candidates);
            if (ip == 0) {
                leadingCandidatesChanged = true;
            }
            for (int i = 0; i < candidates.size(); i++) {
                String word = candidates.get(i).toString();
                if (page.positions != null) {
                    // Inserted entries get flag 0 and the given index as their break position. A
                    // slice that cannot be computed falls back to the word itself.
                    page.positions.add(ip + i, 0);
                }
                if (page.breakPositions != null) {
                    page.breakPositions.add(ip + i, index);
                }
                if (pinyinSlices != null) {
                    String slice = PinyinSlicer.getPinyinSlices(word);
                    pinyinSlices.add(ip + i, slice != null ? slice : word);
                }
            }
        }
    }

    private Map<String, CandidatePage> candidateMap;

    /**
     * Candidates are built only when the pinyin has no cached page. A negative composingIndex is
     * passed as 65535, and one more than the block maximum is requested.
     */
    private void queryCandidates(String pinyin, int composingIndex) {
        CandidatePage candidatePage = candidateMap.get(pinyin);
        if (null == candidatePage) {
            final int unibz = getMatrixCandidateFullScreenBlockElementMaxNum();
            engine.ensureDigitMatchFlag(true);
            int action = (composingIndex < 0) ? 65535 : composingIndex;
            final ArrayList<CharSequence> ret = engine.buildCandidates(action, 0, unibz + 1);
            final PinyinMatchResult n = engine.getPinyinResult();
            if (ret == null || n == null) return;
            // A nonzero bMoreAvailable marks that further candidates follow.
            final boolean hasNextPage = (n.matchResult.bMoreAvailable != 0);
            addSuggestion(pinyin,
                    ret,
                    n.pinyin_composition.toString(),
                    hasNextPage,
                    n.customWordFlag,
                    n.match_length,
                    composingIndex);
        }
    }
}
