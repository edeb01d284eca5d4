package com.wellaren.entity;

/**
 * One row of the statistics card.
 */
public final class ForumStatistic {
    public String label;
    public String value;
}
