package com.ralberen.keyboard.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.Metadata;
import kotlin.annotation.AnnotationRetention;

import org.jetbrains.annotations.NotNull;

/**
 * 魔性发送类型
 */

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(value = AnnotationRetention.SOURCE)
@Metadata(bv = {1, 0, 3}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\u001b\n\u0002\b\u0002\b\u0087\u0002\u0018\0 \u00022\u00020\u0001:\u0001\u0002B\0\u00a8\u0006\u0003", d2 = {"Lcom/ralberen/keyboard/keyboard/assist/magicsend/MagicSendType;", "", "Companion", "app_miyuRelease"}, k = 1, mv = {1, 1, 13})
public @interface MagicSendType {
    @NotNull
    String MAGIC_BURN = "magic_burn";
    @NotNull
    String MAGIC_BOTTOM_UP = "magic_bottom_up";
    @NotNull
    String MAGIC_SEND_LOUD = "magic_send_loud";
    @NotNull
    String MAGIC_SEND_REVERSAL = "magic_send_reversal";
    @NotNull
    String MAGIC_SEND_SINGLE = "magic_send_single";
    @NotNull
    String MAGIC_SEND_ECHO = "magic_send_echo";
    @NotNull
    String MAGIC_DELAY = "magic_delay";
    @NotNull
    String MAGIC_SEND_REPEAT = "magic_send_repeat";

    MagicSendType.Companion companion = MagicSendType.Companion.INSTANCE;
    @Metadata(bv = {1, 0, 3}, d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\b\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\n\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u000b\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\f", d2 = {"Lcom/ralberen/keyboard/keyboard/assist/magicsend/MagicSendType$Companion;", "", "()V", "MAGIC_BOTTOM_UP", "", "MAGIC_BURN", "MAGIC_DELAY", "MAGIC_SEND_ECHO", "MAGIC_SEND_LOUD", "MAGIC_SEND_REPEAT", "MAGIC_SEND_REVERSAL", "MAGIC_SEND_SINGLE", "app_miyuRelease"}, k = 1, mv = {1, 1, 13})
    public static final class Companion {
        @NotNull
        public static final String MAGIC_DELAY = "magic_delay";
        @NotNull
        public static final String MAGIC_BURN = "magic_burn";
        @NotNull
        public static final String MAGIC_BOTTOM_UP = "magic_bottom_up";
        @NotNull
        public static final String MAGIC_SEND_SINGLE = "magic_send_single";
        @NotNull
        public static final String MAGIC_SEND_ECHO = "magic_send_echo";
        @NotNull
        public static final String MAGIC_SEND_LOUD = "magic_send_loud";
        @NotNull
        public static final String MAGIC_SEND_REPEAT = "magic_send_repeat";
        @NotNull
        public static final String MAGIC_SEND_REVERSAL = "magic_send_reversal";

        static final Companion INSTANCE = new Companion();

        private Companion() {

        }
    }
}
