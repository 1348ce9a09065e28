package com.welritia.game;

public class PowerUpType {
	public static int
	BALL_3=0,BALL_6=1,BALL_8=2,BALL_12=3,BALL_FIRE=4,BOMB_COLT=5,CHAIN_POWER=6,COIN_GOLD=7,
	GUN_SMALL=8,LEVEL_UP=9,LIFE_DECREASE=10,LIFE_INCREASE=11,MAGNET=12,METEOR=13,
	MISSILE_BIG=14,PLUS_THREE=15,SLIDER_DECREASE=16,SLIDER_INCREASE=17,SLIDER_UP=18,
	SPEED_DOWN=19,SPEED_UP=20;
	/**
	 * Indexed by the constants above, so the two lists must stay in the same order, e.g.
	 * POWER_UP_NAMES[MAGNET] is "magnet".
	 */
	public static String[] POWER_UP_NAMES={
	"ball_3","ball_6","ball_8","ball_12","ball_fire","bomb_colt","chain_power","coin_gold",
	"gun_small","level_up","life_decrease","life_increase","magnet","meteor","missile_big",
	"plus_three","slider_decrease","slider_increase","slider_up","speed_down","speed_up"};
}
