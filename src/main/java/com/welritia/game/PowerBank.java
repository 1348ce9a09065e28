/*
 * All fields are static, so the lists and the map last for the whole process and are shared by
 * every screen that uses them; GameRulesTest replaces positionMap outright before each level.
 */
package com.welritia.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Powers of the next level. SelectBoosterActivity picks four from powerPool, one more from each
 * bonus pool on every 4th and 5th level, adds the bought ones, and maps brick indices to them in
 * positionMap, which BrickLayer reads.
 */
public class PowerBank {
	public static ArrayList<Integer> selectedPowers=new ArrayList<Integer>();
	public static ArrayList<Integer> powerPool=new ArrayList<Integer>(Arrays.asList(
		PowerUpType.SLIDER_INCREASE,PowerUpType.SLIDER_DECREASE,PowerUpType.SLIDER_UP,PowerUpType.SPEED_UP,
		PowerUpType.SPEED_DOWN,PowerUpType.MAGNET,PowerUpType.CHAIN_POWER,PowerUpType.COIN_GOLD,
		PowerUpType.LIFE_DECREASE,PowerUpType.BALL_3));
	/**
	 * COIN_GOLD is in both powerPool and bonusPoolA.
	 */
	public static ArrayList<Integer> bonusPoolA=new ArrayList<Integer>(Arrays.asList(
		PowerUpType.LIFE_INCREASE,PowerUpType.COIN_GOLD,PowerUpType.BALL_6));
	public static ArrayList<Integer> bonusPoolB=new ArrayList<Integer>(Arrays.asList(
		PowerUpType.LEVEL_UP,PowerUpType.LIFE_INCREASE));
	/**
	 * Keys are brick indices and values are PowerUpType constants, as GameRulesTest fills it in
	 * pairs.
	 */
	public static HashMap<Integer,Integer> positionMap=new HashMap<Integer,Integer>();
}
