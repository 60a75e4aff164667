package com.ralberen.keyboard.core

/** The image loader's reveal of a loaded picture, as ImageLoadListener receives it. */
typealias ImageLoadAnimation<R> = com.bumptech.glide.request.animation.GlideAnimation<R>
