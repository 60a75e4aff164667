/*
 * Holds one entry of the game centre's list, with the web game's address nested in H5GameBean.
 */
package com.ralberen.keyboard.keyboard.supercloud.bean;

import java.io.Serializable;

/** A game of the keyboard's game centre: {game_id, game_type, h5Game}. */
public class GameListBean implements Serializable {
    /**
     * game_id has a setter and a getter, while game_type has neither and is reached only through
     * the field.
     */
    public String game_id;
    public String game_type;
    /**
     * This is null until it is set, so callers must check it before reading h5_game_url.
     */
    public H5GameBean h5Game;

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setH5Game(H5GameBean h5Game) {
        this.h5Game = h5Game;
    }

    public String getGame_id() {
        return game_id;
    }

    public H5GameBean getH5Game() {
        return h5Game;
    }

    /** {h5_game_url} */
    public static class H5GameBean implements Serializable {
        public String h5_game_url;

        public void setH5_game_url(String h5_game_url) {
            this.h5_game_url = h5_game_url;
        }

        public String getH5_game_url() {
            return h5_game_url;
        }
    }
}
