/*
 * Callbacks that a boost run reports to, each with available memory in bytes.
 */
package com.garbevan.cleaner.security.gameboost.service;

public interface GameBoostProxy {
    void GameBoostStart(long availMem);

    void GameBoostFinish(long availMem);
}
