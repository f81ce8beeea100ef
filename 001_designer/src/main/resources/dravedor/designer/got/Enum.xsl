<?xml version="1.0" encoding="UTF-8"?>
<!-- Enum实体生成Java类：每个元素一个public static final int；给出LowerLayer时继承下层的同名类 -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:param name="Layer"/>
	<xsl:param name="LowerLayer"/>
	<xsl:param name="LowerLayerPackagePrefix"/>
	<xsl:param name="PackagePrefix"/>
	<xsl:param name="EntitySimpleName"/>

	<xsl:template match="/Enum">
		<xsl:value-of select="concat('package ', $PackagePrefix, '.enums;&#10;&#10;public class ', $EntitySimpleName)"/>
		<xsl:if test="$LowerLayer != ''">
			<xsl:value-of select="concat(' extends ', $LowerLayerPackagePrefix, '.layers.', $LowerLayer, '.enums.', $EntitySimpleName)"/>
		</xsl:if>
		<xsl:text> {&#10;</xsl:text>
		<xsl:for-each select="Elements/Element">
			<xsl:value-of select="concat('&#9;public static final int ', @name, ' = ', @value, ';&#10;')"/>
		</xsl:for-each>
		<xsl:text>}&#10;</xsl:text>
	</xsl:template>
</xsl:stylesheet>
