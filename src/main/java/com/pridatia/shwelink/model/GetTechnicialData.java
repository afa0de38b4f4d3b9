package com.pridatia.shwelink.model;

/**
 * Type of File_Confix_Data.data_list_GetTechnicialData. No code reads a member of it, so it holds
 * none.
 */
public class GetTechnicialData {
}
