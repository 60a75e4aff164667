package com.ralberen.biz.utils;

/** Trampoline of {@link LauncherJumpActivityUtil} for the other processes of the app. */
public class JumpBusinessMiYuAct extends JumpMiYuAct {
}
