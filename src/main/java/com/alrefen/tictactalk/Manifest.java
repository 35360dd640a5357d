/*
 * Holds the permission name MainActivity requires of push message broadcasters.
 */
package com.alrefen.tictactalk;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE =
                "com.alrefen.tictactalk.permission.C2D_MESSAGE";
    }
}
