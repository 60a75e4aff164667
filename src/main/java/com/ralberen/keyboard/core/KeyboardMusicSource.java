package com.ralberen.keyboard.core;

import com.ralberen.keyboard.bean.KeyboardMusic;

/**
 * The player of the music list: plays the selected music's file or asset.
 */
public class KeyboardMusicSource extends SoundDataSource<KeyboardMusic> {
}
