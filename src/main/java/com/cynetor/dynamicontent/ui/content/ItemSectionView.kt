/*
 * Holds only a section title string, fixed at construction.
 */
package com.cynetor.dynamicontent.ui.content

class ItemSectionView(val sectionTitle: String)
