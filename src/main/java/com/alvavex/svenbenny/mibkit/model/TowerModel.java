/*
 * Holder whose block list starts empty rather than null.
 */
package com.alvavex.svenbenny.mibkit.model;

import java.util.ArrayList;

/**
 * The blocks of a tower, top to bottom
 */
public class TowerModel
{
    public ArrayList<Block> blocks = new ArrayList<>();
}
