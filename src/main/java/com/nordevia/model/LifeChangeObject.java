/*
 * Serializable holder for one public string value, which defaults to "Fitness".
 */
package com.nordevia.model;

import java.io.Serializable;

public class LifeChangeObject implements Serializable {

    public String strValue = "Fitness";
}
