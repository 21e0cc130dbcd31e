/*
 * Pairs one Enterprise record with four role flags: admin, check-config, storer and super.
 * Enterprises and its inner Enterprise are plain beans whose accessors store and return values
 * without checks.
 */
package com.dallalix.teldatro.model;

/*
 *  企业信息
 */
public class Enterprises {
    private Enterprise enterprise;
    /**
     * The boolean accessors use JavaBeans names such as isAdmin()/setAdmin(boolean), so bean
     * property names drop the is prefix; all four flags start false.
     */
    private boolean isAdmin;  //是否为管理员
    private boolean isCheckConfig;
    private boolean isStorer;  //是否为店员
    private boolean isSuper;   //是否为超级管理员

    public Enterprise getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(Enterprise enterprise) {
        this.enterprise = enterprise;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public boolean isCheckConfig() {
        return isCheckConfig;
    }

    public void setCheckConfig(boolean checkConfig) {
        isCheckConfig = checkConfig;
    }

    public boolean isStorer() {
        return isStorer;
    }

    public void setStorer(boolean storer) {
        isStorer = storer;
    }

    public boolean isSuper() {
        return isSuper;
    }

    public void setSuper(boolean aSuper) {
        isSuper = aSuper;
    }

    /**
     * Enterprise is a non-static inner class, so each instance is bound to an enclosing
     * Enterprises; code outside must create it as outer.new Enterprise(), and reflective
     * instantiation needs that outer instance passed to the constructor.
     */
    public class Enterprise{
        /**
         * Work start and end times are kept as Strings in whatever format they were set; nothing
         * here parses or compares them.
         */
        private String endWorkTime;
        private int hasLogo;
        private int id;
        private int industryId;
        private int isPass;
        private String name;
        private String phone;
        private String pyName;
        private String startWorkTime;

        public String getEndWorkTime() {
            return endWorkTime;
        }

        public void setEndWorkTime(String endWorkTime) {
            this.endWorkTime = endWorkTime;
        }

        public int getHasLogo() {
            return hasLogo;
        }

        public void setHasLogo(int hasLogo) {
            this.hasLogo = hasLogo;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getIndustryId() {
            return industryId;
        }

        public void setIndustryId(int industryId) {
            this.industryId = industryId;
        }

        public int getIsPass() {
            return isPass;
        }

        public void setIsPass(int isPass) {
            this.isPass = isPass;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPyName() {
            return pyName;
        }

        public void setPyName(String pyName) {
            this.pyName = pyName;
        }

        public String getStartWorkTime() {
            return startWorkTime;
        }

        public void setStartWorkTime(String startWorkTime) {
            this.startWorkTime = startWorkTime;
        }
    }
}
