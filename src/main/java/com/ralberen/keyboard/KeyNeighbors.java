package com.ralberen.keyboard;

/**
 * The neighbours of each letter key on the QWERTY layout, indexed by letter ('a' is 0), for the
 * engine's correction of touches that land between keys: {@link #nearKeys} holds the keys around
 * a key (same row and the rows above and below), {@link #nearKeysAlt} only those left and right of
 * it on its row.
 */
public class KeyNeighbors {

    private static final String[] ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    /** How far each row is shifted right, in half keys. */
    private static final int[] ROW_SHIFT = {0, 1, 3};

    public static final char[][] nearKeys = build(false);
    public static final char[][] nearKeysAlt = build(true);

    private static char[][] build(boolean sameRowOnly) {
        char[][] table = new char[26][];
        for (int r = 0; r < ROWS.length; r++) {
            for (int c = 0; c < ROWS[r].length(); c++) {
                char key = ROWS[r].charAt(c);
                // a key's position in half keys
                int x = ROW_SHIFT[r] + 2 * c;
                StringBuilder near = new StringBuilder();
                for (int r2 = Math.max(0, r - 1); r2 <= Math.min(ROWS.length - 1, r + 1); r2++) {
                    if (sameRowOnly && r2 != r) {
                        continue;
                    }
                    for (int c2 = 0; c2 < ROWS[r2].length(); c2++) {
                        char other = ROWS[r2].charAt(c2);
                        int x2 = ROW_SHIFT[r2] + 2 * c2;
                        // keys that touch: within one key width on the row, or overlapping above/below
                        if (other != key && Math.abs(x2 - x) <= 2) {
                            near.append(other);
                        }
                    }
                }
                table[key - 'a'] = near.toString().toCharArray();
            }
        }
        return table;
    }
}
