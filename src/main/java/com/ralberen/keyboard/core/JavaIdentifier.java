/*
 * Annotation carrying an IntelliJ @Pattern that requires annotated strings to be valid Java
 * identifiers.
 */
package com.ralberen.keyboard.core;

import org.intellij.lang.annotations.Pattern;

@Pattern("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*")
public @interface JavaIdentifier {

}
