package com.ralberen.keyboard;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import com.ralberen.keyboard.util.DrawableUtils;
import java.util.ArrayList;
import java.util.List;

public class CandidateView extends View {
    public static final int MODE_EXPANDED = 2;
    public static final int MODE_DEFAULT = 0;
    public static final int MAX_COLUMNS = 5;
    public static final int MIN_COLUMNS = 2;
    public static boolean sDebug = false;
    public static final float DP_UNIT = DrawableUtils.dpToPx(1.0F);
    public static final int BASE_ELEMENT_SIZE;
    Typeface candidateTypeface;
    private MiYuIMEService imeService;
    private Drawable candidateBackground;
    private boolean pinyinAttached;
    private ArrayList<String> pinyinSlices = null;
    private int expandedWidth = 0;
    private int blockSize;
    private Paint paint;
    private int expandedHeight;

    public interface OnCandidateListener {
        void onCandidate(int index, String text);
    }

    /**
     * Per-item layout data indexed like texts. The layout methods reallocate widths, offsets,
     * endOffsets, flags and flags2 on every call.
     */
    static class CandidateSnapshot {
        int[] widths;
        int[] endOffsets;
        int[] offsets;
        List<CharSequence> texts;
        int count;
        int[] flags;
        int[] flags2;
        int[] lengths;
        String key;
        int spanCount;
        int startIndex;
        int bottom;
    }

    /**
     * Appends the composing pinyin, its digit form and a "…" marker as extra candidates, then lays
     * out again from the last row onward. Requires page.lineHeight >= 1, with pyCodes holding each
     * row's first index.
     */
    private void layoutCandidateRows(CandidatePage page) {
        int tmpCount = page.kind;

        if (pinyinAttached) {
            String composingPinyin = page.text;
            String pinyinStr;
            if (page.rankValue < 0) {
                pinyinStr = imeService.getComposingTextWith(true).toString();
            } else {
                // Pinyin input types v for ü.
                pinyinStr = composingPinyin.toString().replace('v', 'ü');
            }
            if (pinyinStr != null && pinyinStr.length() > 0 && !page.wordList.contains(pinyinStr)) {
                // A slot past kind is reused in place. A new entry is appended to wordList,
                // positions, breakPositions and pinyinSlices together so all four stay
                // index-aligned.
                if (page.wordList.size() > page.kind) {
                    page.wordList.set(page.kind, pinyinStr);
                } else {
                    page.wordList.add(pinyinStr);
                    if (page.positions != null) {
                        page.positions.add(0);
                    }
                    if (page.breakPositions != null) {
                        page.breakPositions.add(Integer.valueOf(-1));
                    }
                    if (pinyinSlices != null) {
                        pinyinSlices.add("");
                    }
                }
                page.kind++;
            } else {
                // An empty or duplicate string adds no candidate, so resultCount is reduced
                // instead.
                page.resultCount--;
            }

            if (!imeService.canAutoCommit(true)) {
                if (pinyinStr != null && pinyinStr.length() > 0) {
                    if (page.rankValue < 0) {
                        pinyinStr = imeService.toDigitSequence((CharSequence) pinyinStr).toString();
                    } else {
                        pinyinStr = CandidateProvider.toDigitSequence(pinyinStr);
                    }
                    if (pinyinStr != null && pinyinStr.length() > 0 && !page.wordList.contains(pinyinStr)) {
                        if (page.wordList.size() > page.kind) {
                            page.wordList.set(page.kind, pinyinStr);
                        } else {
                            page.wordList.add(pinyinStr);
                            if (page.positions != null) {
                                page.positions.add(0);
                            }
                            if (page.breakPositions != null) {
                                page.breakPositions.add(Integer.valueOf(-1));
                            }
                            if (pinyinSlices != null) {
                                pinyinSlices.add("");
                            }
                        }
                        page.kind++;
                    } else {
                        page.resultCount--;
                    }
                } else {
                    page.resultCount--;
                }
            }

            // 还有更多候选时追加省略号
            if (page.hasMore) {
                if (page.wordList.size() > page.kind) {
                    page.wordList.set(page.kind, "…");
                } else {
                    page.wordList.add("…");
                    if (page.positions != null) {
                        page.positions.add(0);
                    }
                    if (page.breakPositions != null) {
                        page.breakPositions.add(Integer.valueOf(-1));
                    }
                    if (pinyinSlices != null) {
                        pinyinSlices.add("");
                    }
                }
                page.kind++;
            }
        }

        // Nothing was appended, so the existing layout stands. This always holds when
        // pinyinAttached is false.
        if (tmpCount == page.kind) {
            return;
        }

        final int maxWidth = (imeService.isAutoCapturePending() && pinyinAttached ? expandedWidth : imeService.getInputStateCode()) - 0 + 0;
        final int unitHeight = getDefaultCandidateElementHeight();

        final int inputCount = Math.min(page.kind, page.wordList.size());
        if (imeService.isReady()) {
            blockSize = 1;
        } else {
            blockSize = maxWidth / expandedHeight;
        }
        // 从最后一行的行首开始重新排版
        page.lineHeight--;
        // Layout restarts at the first item of the last row, because appended items can only join
        // or follow that row. That item's stored top (widths) and left (scores) are reused.
        int index = page.pyCodes[page.lineHeight];
        int rowTop = page.widths[index];
        int columnLeft = page.scores[index];
        int lengthSum = 0;
        int rowItemCount = 0;
        int pendingWidth = 0;
        for (; index < inputCount; index++) {
            CharSequence word = page.wordList.get(index);
            if (word != null) {
                if (page.offsets[index] == 0) {
                    page.offsets[index] = unitHeight;
                }
                int width;
                // Reuses the width measured in the previous lookahead instead of measuring the
                // same word twice.
                if (pendingWidth > 0) {
                    width = pendingWidth;
                    pendingWidth = 0;
                } else {
                    width = computeColumnWidth(word, maxWidth, blockSize, 0);
                }
                if (lengthSum + width < maxWidth) {
                    int nextIndex = index + 1;
                    if (nextIndex < inputCount) {
                        try {
                            int scanIndex = nextIndex + 1;
                            CharSequence word2 = page.wordList.get(nextIndex);
                            // Skips null entries to find the next word that will actually be
                            // placed.
                            while (word2 == null && scanIndex < inputCount) {
                                word2 = page.wordList.get(scanIndex);
                                scanIndex++;
                            }
                            if (word2 != null) {
                                pendingWidth = computeColumnWidth(word2, maxWidth, blockSize, 0);
                                // 下一个放不下时，当前元素占满本行剩余宽度
                                if (pendingWidth > maxWidth - width - lengthSum) {
                                    // For example, with maxWidth 1000, lengthSum 600, width 300
                                    // and a next word of 200: 200 > 100, so this word grows to 400
                                    // and the row closes at exactly 1000.
                                    width = maxWidth - lengthSum;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                page.lengths[index] = width;
                if (lengthSum == 0) {
                    page.pyCodes[page.lineHeight++] = index; // 考虑换行
                }
                lengthSum += page.lengths[index];
                // The item becomes the first of a new row; the row top advances by this item's own
                // height.
                if (lengthSum > maxWidth) { // 超出行宽，换到下一行
                    lengthSum = page.lengths[index];
                    rowTop += page.offsets[index];
                    page.pyCodes[page.lineHeight++] = index;
                    rowItemCount = 0;
                    columnLeft = 0;
                }
                rowItemCount++;
                page.scores[index] = columnLeft;
                page.widths[index] = rowTop;
                // A row that reaches maxWidth exactly is closed here, so the next item starts at
                // left 0.
                if (lengthSum >= maxWidth) { // 行已填满
                    rowTop += page.offsets[index];
                    lengthSum = 0;
                    rowItemCount = 0;
                    columnLeft = 0;
                } else {
                    columnLeft = page.lengths[index] + columnLeft;
                }
            }
        }
        if (lengthSum > 0 && lengthSum < maxWidth) { // 最后一行未填满
            int rowStart = page.pyCodes[page.lineHeight - 1];
            // rowItemCount is at least 1 here because lengthSum > 0. Items are spread evenly only
            // when the row's first item fits an equal share; otherwise their widths stay as
            // computed.
            int equalWidth = maxWidth / rowItemCount;
            if (page.lengths[rowStart] <= equalWidth) {
                lengthSum = 0;
                int left = 0;
                for (int k = 0; k < rowItemCount; k++) {
                    int[] lengths = page.lengths;
                    int slot = rowStart + k;
                    lengths[slot] = equalWidth;
                    page.scores[slot] = left;
                    lengthSum += equalWidth;
                    left += equalWidth;
                }
            }
            int lastIndex = rowStart + rowItemCount - 1;
            if (lastIndex < 0) {
                lastIndex = 0;
            }
            // The integer-division remainder goes to the last item so the row spans maxWidth
            // exactly. For example, 1000 / 3 gives widths 333, 333 and 334.
            page.lengths[lastIndex] += maxWidth - lengthSum;
        }
        // Total height counts every row as one default element high.
        page.columnCount = 0 + page.lineHeight * unitHeight;
    }

    /**
     * Lays the texts out in a grid of blockSize columns, each sized like the first text. flags
     * collects row-start indexes with startIndex as the row count; flags2 holds left edges and
     * offsets row tops.
     */
    private void layoutFixedWidths(CandidateSnapshot snapshot) {
        if (snapshot == null) return;
        final int maxWidth = (imeService.isAutoCapturePending() && pinyinAttached ? expandedWidth : imeService.getInputStateCode())
                - 0 - 0;
        final int unitHeight = getDefaultCandidateElementHeight();
        final int totalCount = snapshot.texts.size();
        if (imeService.isReady()) {
            blockSize = 1;
        } else {
            blockSize = maxWidth / expandedHeight;
        }
        // An empty list falls back to expandedHeight as the column width.
        final int baseWidth = totalCount > 0 ? computeColumnWidth(
                snapshot.texts.get(0), maxWidth, blockSize, 0) : expandedHeight;

        snapshot.count = 0;
        snapshot.startIndex = 0;
        snapshot.flags2 = new int[totalCount];
        snapshot.offsets = new int[totalCount];
        snapshot.widths = new int[totalCount];
        snapshot.endOffsets = new int[totalCount];
        snapshot.flags = new int[totalCount];

        int lengthSum = 0;
        int rowCount = 0;
        int totalHeight = 0;

        for (int i = 0; i < totalCount; i++) {
            CharSequence text = snapshot.texts.get(i);
            if (text != null) {
                rowCount++;
                snapshot.flags2[i] = lengthSum;
                snapshot.offsets[i] = totalHeight;
                if (snapshot.endOffsets[i] == 0) { // 高度
                    snapshot.endOffsets[i] = unitHeight;
                }
                if (rowCount == blockSize) {
                    // The last column takes what is left of the row, so no gap remains at the
                    // right.
                    snapshot.widths[i] = maxWidth - lengthSum;
                } else {
                    snapshot.widths[i] = baseWidth;
                }
                if (rowCount == 1) {
                    snapshot.flags[snapshot.startIndex++] = i;
                }
                if (rowCount >= blockSize) {
                    lengthSum = 0;
                    rowCount = 0;
                    totalHeight += snapshot.endOffsets[i];
                } else {
                    lengthSum += snapshot.widths[i];
                }
            }
        }

        snapshot.count = totalHeight + 0;
        if (lengthSum > 0 && totalCount > 0) {
            // A partly filled last row still adds one row of height.
            snapshot.count += unitHeight;
        }

        // A partly filled last row is split evenly, with the last item taking the remainder. This
        // indexing assumes the row's items are contiguous.
        if (rowCount > 0 && rowCount < blockSize) {
            int lastIndex = snapshot.flags[snapshot.startIndex - 1];
            int width = (maxWidth) / rowCount;
            int offset = 0;
            for (int i = 0; i < rowCount - 1; i++) {
                snapshot.widths[i + lastIndex] = width;
                snapshot.flags2[i + lastIndex] = offset;
                offset += width;
            }
            snapshot.flags2[lastIndex + rowCount - 1] = offset;
            snapshot.widths[lastIndex + rowCount - 1] = maxWidth - offset;
        }
    }

    /**
     * Lays out texts by measured width plus padding. An item widens to end its row when the next
     * one would not fit.
     */
    private void layoutMeasuredWidths(CandidateSnapshot snapshot) {
        if (snapshot == null) return;

        // Each text gets 20dp on each side. For example, a 60 px text at 2 px per dp takes 140 px.
        final int paddingLeft = (int) (DP_UNIT * 20.0F);
        final int paddingRight = (int) (DP_UNIT * 20.0F);
        final int contentWidth = (imeService.isAutoCapturePending() && pinyinAttached ? expandedWidth : imeService.getInputStateCode())
                - 0 - 0;
        final int totalCount = snapshot.texts.size();

        snapshot.count = 0;
        snapshot.startIndex = 0;
        snapshot.flags2 = new int[totalCount];
        snapshot.offsets = new int[totalCount];
        snapshot.widths = new int[totalCount];
        snapshot.endOffsets = new int[totalCount];
        snapshot.flags = new int[totalCount];

        int lengthSum = 0;
        int rowCount = 0;
        int pendingWidth = 0;
        int columnLeft = 0;

        for (int i = 0; i < totalCount; i++) {
            CharSequence text = snapshot.texts.get(i);
            if (text != null) {
                if (snapshot.widths[i] == 0) {
                    int nextMeasuredWidth;
                    // A positive pendingWidth is this text's width, already measured during the
                    // previous item's lookahead; otherwise it is measured now.
                    if (pendingWidth > 0) {
                        nextMeasuredWidth = 0;
                    } else {
                        int measuredWidth = (int) DrawableUtils.measureText(paint, text.toString())
                                + paddingLeft + paddingRight;
                        nextMeasuredWidth = pendingWidth;
                        pendingWidth = measuredWidth;
                    }
                    if (lengthSum + pendingWidth < contentWidth) {
                        int firstIndex = i + 1;
                        if (firstIndex < totalCount) {
                            int scanIndex = firstIndex + 1;
                            CharSequence nextText = snapshot.texts.get(firstIndex);
                            while (nextText == null && scanIndex < totalCount) {
                                nextText = snapshot.texts.get(scanIndex);
                                scanIndex++;
                            }
                            if (nextText != null) {
                                nextMeasuredWidth = (int) DrawableUtils.measureText(paint, nextText.toString())
                                        + paddingLeft + paddingRight;
                                // 下一个放不下时，当前元素占满本行剩余宽度
                                if (nextMeasuredWidth > contentWidth - pendingWidth - lengthSum) {
                                    pendingWidth = contentWidth - lengthSum;
                                }
                            }
                        }
                    }
                    snapshot.widths[i] = pendingWidth;
                    // Carries the lookahead measurement to the next text. It is 0 when no
                    // lookahead ran, so the next text is measured afresh.
                    pendingWidth = nextMeasuredWidth;
                }
                if (lengthSum == 0) {
                    snapshot.flags[snapshot.startIndex++] = i;
                }
                lengthSum += snapshot.widths[i];
                // An item that overflows the row moves to a new row as its first item.
                if (lengthSum > contentWidth) {
                    lengthSum = snapshot.widths[i];
                    snapshot.flags[snapshot.startIndex++] = i;
                    rowCount = 0;
                    columnLeft = 0;
                }
                rowCount++;
                snapshot.flags2[i] = columnLeft;
                // Unlike the grid layout, offsets and endOffsets receive the row number, not a
                // pixel top.
                snapshot.offsets[i] = snapshot.startIndex - 1;
                snapshot.endOffsets[i] = snapshot.startIndex - 1;
                if (lengthSum >= contentWidth) {
                    lengthSum = 0;
                    rowCount = 0;
                    columnLeft = 0;
                } else {
                    columnLeft += snapshot.widths[i];
                }
            }
        }

        if (lengthSum > 0 && lengthSum < contentWidth) {
            // Same last-row spread as in the grid layout, but applied only if the row's first item
            // fits the equal share. The remainder goes to the last item.
            int lastIndex = snapshot.flags[snapshot.startIndex - 1];
            int width = contentWidth / rowCount;
            if (snapshot.widths[lastIndex] <= width) {
                int offset = 0;
                lengthSum = 0;
                for (int i = 0; i < rowCount; i++) {
                    snapshot.widths[lastIndex + i] = width;
                    snapshot.flags2[lastIndex + i] = offset;
                    lengthSum += width;
                    offset += width;
                }
            }
            snapshot.widths[lastIndex + rowCount - 1] += contentWidth - lengthSum;
        }
    }
}
