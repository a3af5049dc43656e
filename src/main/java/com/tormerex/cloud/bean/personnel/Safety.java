/*
 * Shapes a paged employee-safety list: Records holds one page of Item rows with its PageInfo,
 * while the int fields below count contract, health-certificate, food-security and identity-card
 * cases. Item repeats Care.Item field for field as a separate type, so a change in one does not
 * reach the other.
 */
package com.tormerex.cloud.bean.personnel;

import com.tormerex.cloud.bean.PageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 员工安全
 * */
public class Safety {
	public Record Records;
	public static class Record {
        public ArrayList<Item> Data;
        public PageInfo PagerInfo;
    }
	public static class Item {
        public String Id;
        public String PhotoAddress;
        public String Name;
        public String TenantName;
        public String Position;
        public String OrgName;
        public String Birthday;// 生日
        public String EntryDay;// 入职时间
        public String MaturityDate;// 生日年龄
        public String HealthCertificateDate;// 健康到期时间
        public List<String> Status;//Birthday=生日 EntrySalary=入职 ManYearsOld=男60岁退休 WomanYearsOld=女50岁退休 Safety=健康证过期
        public int State;//1.在职 2.离职' 3.待入职 4.未激活 5.待确认入职
	}
	
	public int ContractExpired;//!过期合同数量
	public int UnContract;//!无合同数量
	public int ComingContract;//!10天内到期数量
	public int HealthCertificate;//!过期健康证数量
	public int ComingHealth;//!即将过期健康证数量
	public int FoodSecurity;
	public int FoodSecurityComing;
	public int UnIdentityCard;
	public int IdentityCard;
}
