package com.obrovio.solar.remotev2.models;

/**
 * A controller template: its name and its number on the controller.
 */
public class TemplateObjects {
    private String name;
    private int template;

    public TemplateObjects(String name, int template) {
        this.name = name;
        this.template = template;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTemplate() {
        return template;
    }
}
