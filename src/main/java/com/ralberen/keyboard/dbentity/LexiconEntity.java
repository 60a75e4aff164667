package com.ralberen.keyboard.dbentity;

import com.ralberen.keyboard.core.ColumnName;
import com.ralberen.keyboard.core.TableName;
import com.ralberen.keyboard.lexicon.bean.LexiconBean;

/**
 * One downloaded cell dictionary, a row of tb_lexicon: the server's tid and name, the local file
 * and whether it is switched on (1) in the engine.
 */
@TableName("tb_lexicon")
public class LexiconEntity extends EntityBase {

    @ColumnName(value = "id")
    public int id;
    @ColumnName(value = "tid")
    public String tid;
    @ColumnName(value = "name")
    public String name;
    @ColumnName(value = "path")
    public String path;
    @ColumnName(value = "enabled")
    public int enabled;

    public LexiconEntity() {
    }

    /** A dictionary of the market, kept at the local path. */
    public LexiconEntity(LexiconBean bean, String path) {
        this.tid = bean.tid;
        this.name = bean.name;
        this.path = path;
    }
}
