/*
 * Stand-in for com.andrognito:patternlockview's listener (that library is not served): the calls a
 * PatternLockView makes while the user draws.
 */
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {
    /** The finger touched the first dot of a new pattern. */
    void onStarted();

    /** A dot joined the pattern; the list holds the dots so far. */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The finger went up; the list holds the whole pattern. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** The pattern was cleared. */
    void onCleared();
}
