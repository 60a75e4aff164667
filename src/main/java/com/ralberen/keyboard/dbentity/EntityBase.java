package com.ralberen.keyboard.dbentity;

import java.io.Serializable;

/** The parent of the app's database rows (the ORM maps the annotated fields of each subclass). */
public abstract class EntityBase implements Serializable {
}
