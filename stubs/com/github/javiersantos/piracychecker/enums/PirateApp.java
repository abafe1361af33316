// Stand-in for PiracyChecker's description of a detected pirate app.
package com.github.javiersantos.piracychecker.enums;

public class PirateApp {
}
