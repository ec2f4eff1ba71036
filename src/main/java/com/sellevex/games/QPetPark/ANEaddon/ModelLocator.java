/*
 * Lazily created singleton that holds the extension context and the current update callback, both
 * set by CallSDKPay before it starts the update activity.
 */
package com.sellevex.games.QPetPark.ANEaddon;

import com.adobe.fre.FREContext;

public class ModelLocator
{
    private static ModelLocator instance;

    public FREContext context;
    
    public static UpdateCallback updateCallback;

    public static synchronized ModelLocator getInstance()
    {
        if(instance == null)
            instance = new ModelLocator();

        return instance;
    }

    private ModelLocator()
    {
    }
 
}
