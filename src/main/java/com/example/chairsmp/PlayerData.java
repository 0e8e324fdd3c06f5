package com.example.chairsmp;

/**
 * One player's chair, saved in playerdata.yml: the type (null until the first roll), the level
 * from 1 to 3, and the extra max health that a running builder ability has added.
 */
public class PlayerData {

    String chairType;
    int    chairLevel = 1;
    int    extraHearts;

    public PlayerData() {}

    public PlayerData(String chairType, int chairLevel, int extraHearts) {
        this.chairType   = chairType;
        this.chairLevel  = chairLevel;
        this.extraHearts = extraHearts;
    }
}
