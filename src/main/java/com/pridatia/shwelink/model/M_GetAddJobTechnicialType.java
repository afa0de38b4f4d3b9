/*
 * Holds the job types offered when adding a job, each with its list of skills. A skill is picked
 * through its int technicial_skill_id, and its name and product image are there for display.
 */
package com.pridatia.shwelink.model;

import java.util.List;

/**
 * Answer of GetAddJobTechnicialType: job types, each with the skills a job can be added for.
 */
public class M_GetAddJobTechnicialType {

    private boolean status;
    /**
     * The field is spelled tecnicialType and must match the answer's key exactly; a rename would
     * leave the list null.
     */
    private List<TecnicialTypeBean> tecnicialType;

    public boolean isStatus() {
        return status;
    }

    public List<TecnicialTypeBean> getTecnicialType() {
        return tecnicialType;
    }

    public static class TecnicialTypeBean {

        private String name;
        private List<TechnicialSkillBean> technicial_skill;

        public String getName() {
            return name;
        }

        public List<TechnicialSkillBean> getTechnicial_skill() {
            return technicial_skill;
        }

        /**
         * One skill within a job type. The id is an int, so a missing key reads as 0.
         */
        public static class TechnicialSkillBean {

            private int technicial_skill_id;
            private String technicial_skill_name;
            private String product_image;

            public int getTechnicial_skill_id() {
                return technicial_skill_id;
            }

            public String getTechnicial_skill_name() {
                return technicial_skill_name;
            }

            public String getProduct_image() {
                return product_image;
            }
        }
    }
}
