// Stand-in for the host IDE's ProjectController: it only keeps the project that is open.
package com.evvania.katalon.controller;

import com.evvania.katalon.entity.project.ProjectEntity;

public class ProjectController {

    private static final ProjectController INSTANCE = new ProjectController();

    private ProjectEntity currentProject;

    public static ProjectController getInstance() {
        return INSTANCE;
    }

    public ProjectEntity openProject(String folderLocation) {
        currentProject = new ProjectEntity(folderLocation);
        return currentProject;
    }

    public ProjectEntity getCurrentProject() {
        return currentProject;
    }
}
