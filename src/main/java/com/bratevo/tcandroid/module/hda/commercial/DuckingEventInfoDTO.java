/*
 * Carries one ducking event: its input name, the zones it affects, its reduction and duration. It
 * also holds either playback progress or an action status, depending on which constructor fills
 * it.
 */
package com.bratevo.tcandroid.module.hda.commercial;

import com.bratevo.tcandroid.module.hda.announce.HDAAffectedZoneDTO;

import java.util.ArrayList;

/**
 * Model for Ducking event.
 */
public class DuckingEventInfoDTO {
    public String duckingInput = "";
    public ArrayList<HDAAffectedZoneDTO> affectedZones = new ArrayList<>();
    public int reduction = 0;
    public int duration = 0;
    public String played = "";
    public String remain = "";
    public int currentProgress = 0;
    public boolean actionStatus;

    /**
     * Progress form. actionStatus keeps its default of false.
     */
    public DuckingEventInfoDTO(String duckingInput, ArrayList<HDAAffectedZoneDTO> affectedZones, int reduction, int duration, String played, String remain, int currentProgress){
        this.duckingInput = duckingInput;
        // The caller's list is assigned as is, so a null argument replaces the empty default list.
        this.affectedZones = affectedZones;
        this.reduction = reduction;
        this.duration = duration;

        this.played= played;
        this.remain= remain;
        this.currentProgress= currentProgress;
    }

    /**
     * Status form. played and remain stay empty, and currentProgress stays 0.
     */
    public DuckingEventInfoDTO(String duckingInput, ArrayList<HDAAffectedZoneDTO> affectedZones, int reduction, int duration, boolean actionStatus){
        this.duckingInput = duckingInput;
        this.affectedZones = affectedZones;
        this.reduction = reduction;
        this.duration = duration;

        this.actionStatus= actionStatus;
    }
}
