package com.zalnelia.bluestack.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An ad server of a placement as the bidding adapters read it: its params, and the header bidders
 * in front of it as child servers.
 */
public class Server {

    private final HashMap<String, String> parameter;
    private final String name;
    private final String adapter;
    private final int priority;
    private final ArrayList<Server> servers;

    public Server(HashMap<String, String> parameter, String name, String adapter, int priority, ArrayList<Server> servers) {
        this.parameter = parameter;
        this.name = name;
        this.adapter = adapter;
        this.priority = priority;
        this.servers = servers;
    }

    public HashMap<String, String> getParameter() {
        return parameter;
    }

    public String getName() {
        return name;
    }

    public String getAdapter() {
        return adapter;
    }

    public int getPriority() {
        return priority;
    }

    public ArrayList<Server> getServers() {
        return servers;
    }
}
