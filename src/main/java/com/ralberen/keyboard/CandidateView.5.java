package com.ralberen.keyboard;

import android.view.View;
import com.brinotro.chocolateime.Engine;
import java.util.ArrayList;
import java.util.List;

public class CandidateView extends View {

	public static final int CANDIDATE_PADDING_DP = 5;
	private static final int SEPARATOR_WIDTH;
	public static final int DEFAULT_ELEMENT_SIZE;

	public interface CandidateListener {
		void onCandidateSelected(int index, String word);
	}

	private List<CharSequence> candidates;
	private Engine engine;
	private int blockSize;
	private int displayMode;
	private int candidateState;
	private boolean isEmojiMode;
	private boolean hasSuggestions;
	private boolean autoCompleteFirst;
	private boolean cloudShown;
	private boolean pinyinAttached;
	private int blankCount = 0;
	private int lastHeight = 0;
	private int expandedHeight;
	// column offset of each candidate inside its row
	private int[] candidateOffsets = new int[0];
	// top offset of the row holding each candidate
	private int[] candidateStarts;
	private int[] candidateWidths = new int[0];
	// index of the first candidate of each row
	private int[] candidatePrevIndexes;
	private int[] elementHeights;
	private boolean attachedActive = false;
	private int expandedWidth = 0;
	private MiYuIMEService imeService;
	private int lineCount;
	private int contentHeight;
	private ArrayList<String> pinyinSlices = null;
	private boolean fromHint = false;
	private boolean hasSpecialKeys = false;
	private int customWordCount = 0;
	private boolean cloudPinned = false;

	private void layoutRows(int spanWidth, boolean isSequence) {
		if (candidates == null) {
			contentHeight = 0;
			lineCount = 0;
			return;
		}
		int availWidth = getWidth();
		if (hasSpecialKeys || isEmojiMode) {
			availWidth = getWidth();
		} else if (imeService.isAutoCapturePending()) {
			availWidth = expandedWidth;
		} else if (cloudShown) {
			availWidth = expandedWidth;
		}
		int width = availWidth - 0 - 0;
		if (fromHint)
			width -= ConfigConstants.HINT_COLUMN_WIDTH;
		int baseHeight = getDefaultCandidateElementHeight();
		int total = candidates.size();
		int itemWidth;
		if (imeService.isKeyboardShown()) {
			itemWidth = width / 5;
		} else {
			itemWidth = 0;
		}
		int wrapMode = 0;
		if (hasSpecialKeys) {
			wrapMode = SEPARATOR_WIDTH * 3;
		}
		int currentMode = 0;
		if (isEmojiMode && candidateState == 0) {
			currentMode = 2;
		}
		if (imeService.isReady() || cloudShown) {
			blockSize = 1;
		} else {
			if (isEmojiMode) {
				if (candidateState == 1) {
					blockSize = 1;
				} else {
					blockSize = 2;
				}
			} else if (hasSpecialKeys) {
				blockSize = 4;
			} else {
				// The number of square cells per row. For example, 1080 / 120 gives 9. This needs
				// a nonzero expandedHeight.
				blockSize = width / expandedHeight;
			}
		}
		int idx;
		int rowTop;
		int columnLeft;
		int pendingWidth;
		// continue from the last row when appending, otherwise start over
		if (spanWidth > 0 && lineCount > 0) {
			lineCount = lineCount - 1;
			idx = candidatePrevIndexes[lineCount];
			rowTop = candidateStarts[idx];
			columnLeft = candidateOffsets[idx];
			pendingWidth = 0;
		} else {
			contentHeight = 0;
			lineCount = 0;
			pendingWidth = 0;
			idx = 0;
			rowTop = 0;
			columnLeft = 0;
		}
		int currentRowWidth = 0;
		int rowItemCount = 0;
		boolean needAdjustRow = false;
		for (int i = idx; i < total; i++) {
			CharSequence word = candidates.get(i);
			if (word == null)
				continue;
			if (pinyinAttached) {
				// keep only the part after the encoded apostrophe
				String[] parts = word.toString().split("%27");
				if (parts.length == 2) {
					word = parts[1];
				}
			}
			if (elementHeights[i] == 0)
				elementHeights[i] = baseHeight;
			if (currentMode > 0) {
				candidateWidths[i] = width / currentMode;
			} else if (imeService.isKeyboardShown()) {
				// With the keyboard shown, rows hold five fixed slots and every fifth index takes
				// whatever width is left, so the row sums exactly to width. For example, width
				// 1083 gives four slots of 216 and a fifth of 219.
				if (i % 5 == 4) {
					candidateWidths[i] = width - currentRowWidth;
				} else {
					candidateWidths[i] = itemWidth;
				}
			} else {
				// Reuse the width already measured for this word during the previous look-ahead,
				// instead of measuring it twice.
				if (pendingWidth > 0) {
					itemWidth = pendingWidth;
					pendingWidth = 0;
				} else {
					itemWidth = computeColumnWidth(word, width, blockSize, wrapMode);
				}
				if (hasSpecialKeys) {
					if (currentRowWidth == 0) {
						// The first item of a row picks the row's slot count from its own width:
						// over half the width means 1, over a quarter means 2, otherwise 4.
						if (itemWidth > width / 2) {
							blockSize = 1;
						} else if (itemWidth > width / 4) {
							blockSize = 2;
						} else {
							blockSize = 4;
						}
					} else {
						// A later item wider than its slot takes either the full width or the rest
						// of the row. The row is then flagged so it gets spread evenly.
						if (itemWidth > width / blockSize) {
							if (blockSize == 2) {
								itemWidth = width;
							} else if (blockSize == 4) {
								if (itemWidth <= width / 2) {
									itemWidth = width - currentRowWidth;
								} else {
									itemWidth = width;
								}
							}
							needAdjustRow = true;
						}
					}
				}
				int nextTotal = currentRowWidth + itemWidth;
				// Look ahead to the next non-null word. If it cannot share this row, the current
				// word absorbs the remaining width so no gap is left.
				if (nextTotal < width && i + 1 < total) {
					int nextIdx = i + 1;
					CharSequence nextWord = candidates.get(nextIdx++);
					while (nextWord == null && nextIdx < total) {
						nextWord = candidates.get(nextIdx++);
					}
					if (nextWord != null) {
						if (pinyinAttached) {
							String[] parts = nextWord.toString().split("%27");
							if (parts.length == 2) {
								nextWord = parts[1];
							}
						}
						pendingWidth = computeColumnWidth(nextWord, width, blockSize, wrapMode);
						int maxAllowedNext = width - nextTotal;
						if (pendingWidth > maxAllowedNext) {
							// the next word does not fit: stretch this one to the row end
							itemWidth = width - currentRowWidth;
							needAdjustRow = true;
						}
					}
				}
				candidateWidths[i] = itemWidth;
			}
			if (currentRowWidth == 0) {
				candidatePrevIndexes[lineCount++] = i;
			}
			currentRowWidth += candidateWidths[i];
			if (currentRowWidth > width) {
				currentRowWidth = candidateWidths[i];
				rowTop += elementHeights[i];
				candidatePrevIndexes[lineCount++] = i;
				columnLeft = 0;
				rowItemCount = 0;
			}
			rowItemCount++;
			candidateOffsets[i] = columnLeft;
			candidateStarts[i] = rowTop;
			if (hasSpecialKeys) {
				if (blockSize == 1)
					blockSize = 2;
				if (needAdjustRow) {
					// spread the current row evenly over the full width
					int rowStart = candidatePrevIndexes[lineCount - 1];
					// Even share with the rounding remainder given to the last item. For example,
					// 1080 over 7 items gives 154 each, with +2 on the last.
					int evenWidth = width / rowItemCount;
					int usedWidth = 0;
					int left = 0;
					for (int k = 0; k < rowItemCount; k++) {
						candidateWidths[rowStart + k] = evenWidth;
						candidateOffsets[rowStart + k] = left;
						usedWidth += evenWidth;
						left += evenWidth;
					}
					candidateWidths[rowStart + rowItemCount - 1] += width - usedWidth;
					needAdjustRow = false;
				}
			}
			// An exactly filled row closes here, so the next word starts a new row at left 0.
			if (currentRowWidth >= width) {
				rowTop += elementHeights[i];
				columnLeft = 0;
				currentRowWidth = 0;
				rowItemCount = 0;
			} else
				columnLeft += candidateWidths[i];
		}
		// One more row height is counted only when the last row is partly filled.
		contentHeight = columnLeft > 0 && total > 0 ? rowTop + baseHeight : rowTop;

		boolean removed;
		if (attachedActive && displayMode == 2) {
			// If everything fits within the scroll height plus one row, candidates are fetched
			// again and the last-row spread below is skipped.
			removed = contentHeight <= getAvailableScrollHeight() + baseHeight && canDisplayCandidates();
			if (removed) {
				fetchCandidates(-1, null, true);
			}
		} else {
			removed = false;
		}
		if (currentRowWidth > 0 && currentRowWidth < width && !removed) {
			// spread the last, partly filled row over the full width
			int lastRow = lineCount;
			if (lastRow > 0) {
				int lastRowStart = candidatePrevIndexes[lastRow - 1];
				int lastRowCount = candidates.size() - lastRowStart;
				int evenWidth = width / lastRowCount;
				// The last row is spread evenly only if its first item fits the even share.
				// Otherwise only the last item is widened to reach the row end.
				if (candidateWidths[lastRowStart] <= evenWidth) {
					int left = 0;
					currentRowWidth = 0;
					for (int k = 0; k < lastRowCount; k++) {
						candidateWidths[lastRowStart + k] = evenWidth;
						candidateOffsets[lastRowStart + k] = left;
						currentRowWidth += evenWidth;
						left += evenWidth;
					}
				}
				candidateWidths[lastRowStart + lastRowCount - 1] += width - currentRowWidth;
			}
		}
	}

	private void layoutFlowRows() {
		if (candidates == null) {
			contentHeight = 0;
			lineCount = 0;
			return;
		}
		int effectiveWidth = getWidth();
		if (imeService.isAutoCapturePending()) {
			effectiveWidth = expandedWidth;
		}
		int availableWidth = effectiveWidth - 0 - 0;
		int elemHeight = getDefaultCandidateElementHeight();
		int totalCount = candidates.size();
		contentHeight = 0;
		lineCount = 0;
		int i = 0;
		int columnLeft = 0;
		int itemWidth = 0;
		int rowTop = 0;
		int accRowWidth = 0;
		while (i < totalCount) {
			if (elementHeights[i] == 0)
				elementHeights[i] = elemHeight;
			// width reserved for the item that follows the current one
			int nextWidth;
			// Items come in pairs: the first gets availableWidth minus elemHeight and reserves a
			// square of elemHeight for the next. For example, 1080 and 120 give 960 + 120.
			if (itemWidth <= 0) {
				// An item stands alone at full width when it is one of the first two in input mode
				// 24, or when it is the last item while custom words are below their maximum.
				if ((imeService.getInputMode() != 24 || i >= 2)
						&& (CustomWordManager.getInstance().getWordCount() >= CustomWordManager.getInstance().getMaxWordCount()
								|| i != totalCount - 1)) {
					itemWidth = availableWidth - elemHeight;
					nextWidth = elemHeight;
				} else {
					itemWidth = availableWidth;
					nextWidth = 0;
				}
			} else {
				nextWidth = 0;
			}
			candidateWidths[i] = itemWidth;
			if (accRowWidth == 0) {
				candidatePrevIndexes[lineCount++] = i;
			}
			accRowWidth += candidateWidths[i];
			if (accRowWidth > availableWidth) {
				accRowWidth = candidateWidths[i];
				rowTop += elementHeights[i];
				candidatePrevIndexes[lineCount++] = i;
				columnLeft = 0;
			}
			candidateOffsets[i] = columnLeft;
			candidateStarts[i] = rowTop;

			if (accRowWidth >= availableWidth) {
				rowTop += elementHeights[i];
				columnLeft = 0;
				accRowWidth = 0;
			} else
				columnLeft += candidateWidths[i];
			i++;
			// A reserved width of 0 makes the next item choose afresh.
			itemWidth = nextWidth;
		}
		if (columnLeft > 0 && totalCount > 0)
			contentHeight = rowTop + elemHeight;
		else
			contentHeight = rowTop;
	}

	/**
	 * Here page.lineHeight counts rows and page.pyCodes holds each row's first index. page.widths
	 * holds row tops, page.scores column lefts, page.lengths item widths, and page.offsets item
	 * heights.
	 */
	private void layoutCandidateLine(CandidatePage page, int appendCount) {
		//排定候选位置
		if (page == null) return;
		if (page.wordList == null) {
			page.columnCount = 0;
			page.lineHeight = 0;
			return;
		}
		int availWidth = imeService.isAutoCapturePending() && autoCompleteFirst ? expandedWidth : imeService.getCandidateAreaHeight();
		int width = availWidth - 0 + 0;
		int baseHeight = getDefaultCandidateElementHeight();
		int total = page.wordList.size();
		if (imeService.isReady()) {
			blockSize = 1;
		} else {
			blockSize = width / expandedHeight;
		}
		int idx;
		int accRowHeight;
		int accTotalHeight;
		// A negative appendCount or an empty layout restarts from the first word. Otherwise layout
		// resumes at the last row.
		if (appendCount < 0 || page.lineHeight <= 0) {
			page.columnCount = 0;
			page.lineHeight = 0;
			page.startIndex = 0;
			page.level = 0;
			idx = 0;
			accRowHeight = 0;
			accTotalHeight = 0;
		} else {
			page.lineHeight = page.lineHeight - 1;
			idx = page.pyCodes[page.lineHeight];
			accRowHeight = page.widths[idx];
			accTotalHeight = page.scores[idx];
		}
		// Pinyin span data is refreshed only on a full relayout with appendCount exactly -1.
		// levelRef is an out-parameter that receives wordCount.
		if (appendCount == -1 && page.rankValue > -1) {
			page.pinyinIndex = engine.getPinyinIndex(page.text);
			if (page.pinyinIndex >= 0) {
				int[] levelRef = new int[1];
				page.spanCount = engine.getSpanCount(page.text, page.pinyinIndex, levelRef);
				page.wordCount = levelRef[0];
			}
		}
		boolean hasBlank = false;
		if (page.rankValue < 0 && customWordCount > 0
				&& (engine.getModeId() == 0 || engine.getModeId() == imeService.getActiveState(true).getModeId())
				&& !cloudPinned && autoCompleteFirst
				&& candidateState == 1 && !imeService.isSeparatorPending() && !imeService.canAutoCommit(false)) {
			hasBlank = true;
		}
		if (hasBlank) {
			// Only the newly appended range is filled when appending. Otherwise the whole list is
			// filled.
			if (appendCount > 0)
				fillCandidates(page, total - appendCount, appendCount);
			else
				fillCandidates(page, 0, total);
			total = page.wordList.size();
		}
		boolean isSentence = page.isSentence;
		int pendingWidth = 0;
		int rowWidth = 0;
		int acc_col_count = 0;
		for (int i = idx; i < total; i++) {
			CharSequence word = page.wordList.get(i);
			if (word == null) continue;
			// Words at or past page.kind are tallied: longer words into startIndex, single
			// characters into level.
			if (i >= page.kind) {
				if (word.length() > 1)
					page.startIndex++;
				else
					page.level++;
			}
			// "__" markers are counted only within the range just filled.
			if (hasBlank
					&& (appendCount <= 0 || i >= total - appendCount)
					&& word.equals("__")) {
				blankCount++;
			}
			if (page.offsets[i] == 0)
				page.offsets[i] = baseHeight;

			int itemWidth;
			if (pendingWidth > 0) {
				itemWidth = pendingWidth;
				pendingWidth = 0;
			} else {
				itemWidth = computeColumnWidth(word, width, blockSize, 0);
			}
			if (rowWidth + itemWidth < width && i + 1 < total) {
				int nextIdx = i + 1;
				// A failure while looking ahead is printed, and the current width is kept
				// unadjusted.
				try {
					CharSequence nextWord = page.wordList.get(nextIdx++);
					while (nextWord == null && nextIdx < total) {
						nextWord = page.wordList.get(nextIdx++);
					}
					if (nextWord != null) {
						pendingWidth = computeColumnWidth(nextWord, width, blockSize, 0);
						int maxAllowed = width - itemWidth - rowWidth;
						if (pendingWidth > maxAllowed) {
							itemWidth = width - rowWidth;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			page.lengths[i] = itemWidth;

			if (rowWidth == 0) {
				page.pyCodes[page.lineHeight++] = i;
			}
			rowWidth += page.lengths[i];
			if (rowWidth > width) {
				rowWidth = page.lengths[i];
				accRowHeight += page.offsets[i];
				page.pyCodes[page.lineHeight++] = i;
				acc_col_count = 0;
				accTotalHeight = 0;
			}
			acc_col_count++;
			page.scores[i] = accTotalHeight;
			page.widths[i] = accRowHeight;
			if (rowWidth >= width) {
				accRowHeight += page.offsets[i];
				rowWidth = 0;
				acc_col_count = 0;
				accTotalHeight = 0;
			} else
				accTotalHeight += page.lengths[i];
		}
		page.kind = page.startIndex + page.level;
		if (rowWidth > 0 && rowWidth < width && !isSentence) {
			// spread the last, partly filled row evenly over the full width
			int lastPyCode = page.pyCodes[page.lineHeight - 1];
			int acc_row_width = width / acc_col_count;
			if (page.lengths[lastPyCode] <= acc_row_width) {
				int left = 0;
				rowWidth = 0;
				for (int k = 0; k < acc_col_count; k++) {
					page.lengths[lastPyCode + k] = acc_row_width;
					page.scores[lastPyCode + k] = left;
					rowWidth += acc_row_width;
					left += acc_row_width;
				}
			}
			page.lengths[lastPyCode + acc_col_count - 1] += width - rowWidth;
		}
		// Total height is rows times the default element height.
		page.columnCount = 0 + page.lineHeight * baseHeight;
		boolean cloudDisplayed = false;
		// A sentence that fits within the keyboard height plus two rows triggers a fetch, and the
		// rest of the finishing work is skipped.
		if (isSentence && page.columnCount <= imeService.getKeyboardHeightPx() + baseHeight * 2) {
			fetchCandidates(page.rankValue, (List) null);
			cloudDisplayed = true;
		}
		if (hasBlank && !cloudDisplayed && blankCount > 0) {
			// Blanks that consumeBlanks did not use are kept for a later pass.
			blankCount = blankCount
					- consumeBlanks(page, blankCount);
		}
		if (!cloudDisplayed) {
			if (!isSentence) {
				total = page.wordList.size();
				if (total > 0 && !imeService.isSeparatorPending() && page.resultCount > 0 && !page.isEnglishWord) {
					// More results are offered only when the engine flag is set, there are fewer
					// than 512 words, and either the rank is negative or level is below wordCount.
					page.hasMore = engine.isFlagFour() && total < 512 && (page.rankValue < 0 || page.level < page.wordCount);
				}
				if (!page.hasMore) {
					page.resultCount = page.resultCount - 1;
				}
				if (page.resultCount > 0) {
					finishGroupLayout(page);
				}
			}

			boolean needRefresh;
			if (lastHeight > 0 && pinyinSlices != null) {
				needRefresh = false;
				// This needs at least one pinyin slice and one break position.
				String segment = imeService.formatPinyinPrefix(pinyinSlices.get(0), page.breakPositions.get(0).intValue());
				imeService.updateComposingText(segment, 0);
				page.pinyin = segment;

			} else if (hasSuggestions && pinyinSlices != null) {
				needRefresh = false;
				String segment = imeService.formatPinyinPrefix(pinyinSlices.get(0), page.breakPositions.get(0).intValue());
				imeService.updateComposingText(segment, 0);
				page.pinyin = segment;

			} else {
				needRefresh = true;
			}
			if (needRefresh && autoCompleteFirst) {
				imeService.refreshComposing();
			}
		}
	}
}
