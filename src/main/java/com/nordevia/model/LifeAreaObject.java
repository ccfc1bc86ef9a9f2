/*
 * Serializable pair of a drawable resource ID and a title, both replaced by the constructor.
 */
package com.nordevia.model;

import com.nordevia.nuhabits.R;

import java.io.Serializable;

public class LifeAreaObject implements Serializable {

    public int image_id = R.drawable.ic_temp;

    public String title = "MEDITATION";


    public LifeAreaObject(int imgId, String titleText)
    {
        image_id = imgId;
        title = titleText;
    }
}
