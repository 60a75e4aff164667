package com.ralberen.keyboard.zmoji_make.bean;

import java.io.Serializable;

/**
 * Base of the zmoji options that carry a fee.
 */
public class PriceBean implements Serializable {
}
