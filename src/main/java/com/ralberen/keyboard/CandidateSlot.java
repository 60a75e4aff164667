package com.ralberen.keyboard;

/**
 * A slot at either end of the candidate bar (CandidateView's firstSlot and lastSlot). The view
 * declares the two slots but reads nothing from them yet.
 */
class CandidateSlot {
}
