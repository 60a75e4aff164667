package com.ralberen.keyboard.core;

/**
 * One identifier-start character followed by any identifier-part characters, e.g. "_x1".
 */
@RegexPattern(regexp = "\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*")
public @interface JavaIdentifier {

}
