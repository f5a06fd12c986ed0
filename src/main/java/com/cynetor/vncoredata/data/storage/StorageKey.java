/*
 * Names a stored item and carries optional parameters. Storage resolves the name through its
 * mapping and passes the parameters to the back end. The one-argument constructor leaves params
 * null.
 */
package com.cynetor.vncoredata.data.storage;

import java.util.Map;

public class StorageKey
{
    private String name;
    private Map<String, Object> params;

    public StorageKey(String name, Map<String, Object> params)
    {
        this.name = name;
        this.params = params;
    }

    public StorageKey(String name) {
        this(name, null);
    }

    public String getName()
    {
        return name;
    }

    public Map<String, Object> getParams()
    {
        return params;
    }

}
