package com.sydetor.tools;

/** How a run ended. */
public enum RunOutcome { DONE, FAILED, CANCELLED }
