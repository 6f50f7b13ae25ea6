/*
 * Mutable flag; it starts unsatisfied, so gated media wait until it is set.
 */
package com.alvavex.svenbenny.mibkit.model;

/**
 * A condition on a tower block: its media and triggers start only when it is satisfied.
 */
public class Condition
{
    public boolean satisfied = false;
}
