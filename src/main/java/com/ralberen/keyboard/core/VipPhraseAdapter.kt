package com.ralberen.keyboard.core

/**
 * The bullet-phrase list for VIP users when the server turns the brush offer on
 * (popup goods' brush_info_onoff): the same rows and sending as NormalPhraseAdapter.
 */
class VipPhraseAdapter : NormalPhraseAdapter()
