/*
 * Empty base class for Engine; it declares no members.
 */
package com.solsatra.android2d.engine;

public class EngineBase {}
