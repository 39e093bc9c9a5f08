// Stand-in for the host IDE's project entity: a project is its folder.
package com.evvania.katalon.entity.project;

public class ProjectEntity {

    private final String folderLocation;

    public ProjectEntity(String folderLocation) {
        this.folderLocation = folderLocation;
    }

    public String getFolderLocation() {
        return folderLocation;
    }
}
