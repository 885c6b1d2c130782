/*
 * Holds a list of menu entries, starting empty rather than null.
 */
package com.mimelor.module.masp.bean.identify;

import java.io.Serializable;
import java.util.ArrayList;

public class Menu implements Serializable {

    private static final long serialVersionUID = -287406226508384153L;
    public ArrayList<MenuBean> RESULTS = new ArrayList<MenuBean>();

}
