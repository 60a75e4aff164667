package com.ralberen.keyboard;

/**
 * The decoration drawn with the candidates (CandidateView's decoration). The view declares it but
 * reads nothing from it yet.
 */
class CandidateDecoration {
}
