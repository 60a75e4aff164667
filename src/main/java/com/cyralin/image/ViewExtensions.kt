package com.cyralin.image

import android.view.View

/** true 时 VISIBLE，否则 GONE。 */
fun View.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)

/** true 时 VISIBLE，否则 GONE。 */
fun View.visible(visible: Boolean) = ViewUtils.setVisible(this, visible)

/** true 时 VISIBLE，否则 GONE。 */
fun View.visi(visible: Boolean) = ViewUtils.setVisible(this, visible)

/** 点击监听。 */
fun View.setClickListener(onClick: (View) -> Unit) = setOnClickListener { onClick(it) }

/** 有内容：非 null、非空白且不是文字 "null"。 */
fun String?.isValid(): Boolean = !isNullOrBlank() && this != "null"
