package com.bridetor.musicplayer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The generated R.id keeps the numbers that com/bridetor/musicplayer/R$id.java holds. */
public class PinnedIdsTest
{

    @Test
    public void generatedIdsKeepTheFirstCommitNumbers()
    {
        assertEquals(2131362680, R.id.toolbar);
        assertEquals(2131361796, R.id.BOTTOM_END);
    }

}
