package com.ralberen.keyboard.latinime;

/**
 * A cloud pinyin word and its transport code: encoding fills {@code code} from {@code word} and
 * {@code pinyin}; decoding fills {@code word} and {@code pinyin} from {@code code}.
 */
public class CloudEncodeDataProp {
    public String code;
    public String word;
    public String pinyin;
}
